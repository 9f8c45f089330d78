/*
 * Pairs a name and an int type, both fixed when the object is built, with a float range that can
 * change later, and renders all three as a small JSON object.
 */
package app.gameconfig.bean;

public class AdjustRangeBean {
    /**
     * 名称
     */
    private String name;
    private float range;

    private int type;

    public AdjustRangeBean(String name, float range, int type) {
        this.name = name;
        this.range = range;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public float getRange() {
        return range;
    }

    public void setRange(float range) {
        this.range = range;
    }

    /**
     * The text is built by concatenation, so the name goes in unescaped and must contain no quote
     * or backslash. For example, name A, range 1.5 and type 2 give {"name":"A", "range":1.5,
     * "type":2}.
     */
    public String toJson() {
        return "{\"name\":\"" + name + "\", \"range\":" + range + ", \"type\":" + type + "}";
    }

    @Override
    public String toString() {
        return "AIGunRangeAdjustBean{" +
                "mName=" + name +
                ", mAdjustRange='" + range +
                ", mType='" + type +
                '}';
    }
}
