package app.config;

/**
 * Where a deep link goes: type (url, page, product, category, ...), value and name.
 */
public class DeepLinkMapping {
    public String type;
    public String value;
    public String name;

    public DeepLinkMapping() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
