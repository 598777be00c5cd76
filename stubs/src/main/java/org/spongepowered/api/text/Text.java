// Stand-in for the Sponge API 7: a message text, made of the given objects one after another.
package org.spongepowered.api.text;

public final class Text {

    private final String plain;

    private Text(String plain) {
        this.plain = plain;
    }

    public static Text of(Object... objects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : objects) {
            builder.append(object instanceof Text ? ((Text) object).toPlain() : String.valueOf(object));
        }
        return new Text(builder.toString());
    }

    public String toPlain() {
        return plain;
    }

    @Override
    public String toString() {
        return plain;
    }
}
