// Stand-in for Minecraft's net.minecraft.client.OptionInstance.
package net.minecraft.client;

/** One option's current value. */
public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() { return value; }
}
