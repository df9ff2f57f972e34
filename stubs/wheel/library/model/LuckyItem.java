/*
 * Stand-in for the lucky wheel library's item, which no registry here serves: one slice.
 */
package wheel.library.model;

public class LuckyItem {
    public String text;
    public int icon;
    public int color;
}
