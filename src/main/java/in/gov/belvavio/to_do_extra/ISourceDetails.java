/*
 * Callback that hands a list of Post objects to its implementer.
 */
package in.gov.belvavio.to_do_extra;

import in.gov.belvavio.model.Post;

import java.util.List;

public interface ISourceDetails {
    void getSourceDetails(List<Post> list);
}
