/*
 * A mutable holder for an id, a name and a float factor, filled through setters; until set they
 * are 0, null and 0.0.
 */
package app.gameconfig.bean;

public class FactorBean {
    /**
     * id.
     */
    private int id;
    private String name;
    private float factor;

    public float getFactor() {
        return factor;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The name is printed without quotes, so a name that was never set shows as the word null.
        return "FactorBean{" +
                "id=" + id +
                ", name=" + name +
                ", factor=" + factor +
                '}';
    }
}
