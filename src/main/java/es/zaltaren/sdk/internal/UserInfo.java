package es.zaltaren.sdk.internal;

/**
 * The signed-in user's organization, as the token reply names it.
 */
public class UserInfo {
    public final String email;
    public final String organizationUuid;
    public final String organizationName;

    public UserInfo(String email, String organizationUuid, String organizationName) {
        this.email = email;
        this.organizationUuid = organizationUuid;
        this.organizationName = organizationName;
    }
}
