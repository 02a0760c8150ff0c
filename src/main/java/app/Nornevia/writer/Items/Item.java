package app.Nornevia.writer.Items;

/**
 * One row of the Items table. Type 1 is a folder, type 2 a file.
 */
public class Item {
    private final int id;
    private final String name;
    private final int type;
    private final String date;

    public Item(int id, String name, int type, String date) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getDate() {
        return date;
    }
}
