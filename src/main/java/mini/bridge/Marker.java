package mini.bridge;

/**
 * Labels whose toString gives display text instead of the constant name.
 */
enum Marker {
    STUCK("STUCK IN GROUND"),
    TOO_LONG("TOO LONG");

    final String name;

    Marker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
