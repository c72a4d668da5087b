/*
 * Single shared entry point that hands a course id and an ISourceDetails callback to the
 * SourceAnalysisDao singleton.
 */
package in.gov.belvavio.Helpers;

import in.gov.belvavio.to_do_extra.ISourceDetails;

public class SourceAnalysisBo {
    SourceAnalysisBo sourceAnalysisBo;
    private static SourceAnalysisBo single_instance = null;

    private SourceAnalysisBo() {

    }

    public static SourceAnalysisBo getInstance() {
        if (single_instance == null) {
            single_instance = new SourceAnalysisBo();
        }
        return single_instance;
    }

    /**
     * Only delegates, and the DAO takes the two arguments in the opposite order.
     */
    public void getDbReferance_getSources(ISourceDetails iSourceDetails, String courseId) {
        SourceAnalysisDao.getInstance().getSourcesFromPostDetails(courseId, iSourceDetails);
    }

}
