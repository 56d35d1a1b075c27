/*
 * Read-only id, title and name, set once in the constructor; CheckableOption holds the same three
 * strings plus a checked flag.
 */
package model;

public class OptionItem {

    private String id;
    private String title;
    private String name;

    public OptionItem(String id, String title, String name) {
        this.id = id;
        this.title = title;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
