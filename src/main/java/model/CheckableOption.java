/*
 * An option with an id, a title and a name, plus a checked flag. The three strings are fixed at
 * construction; only the flag changes afterwards, through setChecked.
 */
package model;

public class CheckableOption {

    private String id;
    private String title;
    private String name;
    private boolean checked;

    public CheckableOption(String id, String title, String name, boolean checked) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.checked = checked;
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

    public boolean isChecked() {
        return checked;
    }

    /**
     * The one mutable field, so a shared instance shows the new state to every holder of it.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
