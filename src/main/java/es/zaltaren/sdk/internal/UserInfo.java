package es.zaltaren.sdk.internal;

/**
 * The signed-in user's organization, as the token reply names it.
 */
public class UserInfo {
    public final String organizationUuid;

    public UserInfo(String organizationUuid) {
        this.organizationUuid = organizationUuid;
    }
}
