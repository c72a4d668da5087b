/*
 * Holds one public constant string, a tag shared by code that references AppLog.
 */
package in.gov.belvavio.Scanner;

public class AppLog {

    public static final String TAG = "ImageSDK";

}
