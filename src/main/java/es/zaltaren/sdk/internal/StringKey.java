/*
 * Composite key of three strings with value equality and hashing, for use in hash-based maps and
 * sets.
 */
package es.zaltaren.sdk.internal;

public class StringKey {
    public String first;
    public String second;
    public String third;

    public StringKey(String f, String s, String t) {
        first = f;
        second = s;
        third = t;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a StringKey.
        if (o == null || StringKey.class != o.getClass()) return false;

        StringKey stringKey = (StringKey) o;

        // Null fields are allowed: two nulls in the same slot count as a match.
        if (first != null ? !first.equals(stringKey.first) : stringKey.first != null) return false;
        if (second != null ? !second.equals(stringKey.second) : stringKey.second != null)
            return false;
        return third != null ? third.equals(stringKey.third) : stringKey.third == null;

    }

    @Override
    public int hashCode() {
        // A null field hashes as 0, which agrees with equals. For example, (null, null, null)
        // hashes to 0.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "";
    }
}
