// Stand-in for the bug-report/survey SDK's action function, known only under the renamed package app.functions.
package app.functions;

public interface Action<T> {
    void apply(T t);
}
