/*
 * Holds a fixed, publicly shared array of domain suffixes, each starting with a dot.
 */
package app.hosts;

public abstract class AllowedDomains {
    public static final String[] domains = new String[]{".site-one.example", ".site-two.example"};
}
