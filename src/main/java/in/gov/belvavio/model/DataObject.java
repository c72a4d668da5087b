package in.gov.belvavio.model;

/**
 * A name and a count, e.g. a state and its number of students.
 */
public class DataObject {

    private String name;
    /**
     * Boxed, so a count can be null, and unboxing a null count throws.
     */
    private Integer count;

    public DataObject(String name, Integer count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public Integer getCount() {
        return count;
    }
}
