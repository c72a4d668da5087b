package in.gov.belvavio.model;

/**
 * An entry under "AuthorizedTeachers": the e-mail of a user who may join courses as a teacher.
 */
public class AuthorisedTeachers {

    private String email;

    /**
     * The database mapper needs this empty constructor; it then sets email through the setter.
     */
    public AuthorisedTeachers() {

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
