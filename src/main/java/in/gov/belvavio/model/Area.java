/*
 * Enumerates three area kinds: rural, urban and semi-urban.
 */
package in.gov.belvavio.model;

public enum Area {
    RURAL,
    URBAN,
    SEMI_URBAN
}
