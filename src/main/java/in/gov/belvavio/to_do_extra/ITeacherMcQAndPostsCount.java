package in.gov.belvavio.to_do_extra;

/**
 * Callbacks for an MCQ count, and for a posts count with the average minutes to answer.
 */
public interface ITeacherMcQAndPostsCount {
    void getTotalMcqCount(int count);
    void getTotalPostsCount(int count, long averageMinutes);

}
