// Stand-in for Forge's ForgeConfigSpec: only the value holders this project reads and writes.
package net.minecraftforge.common;

import java.util.function.Supplier;

public class ForgeConfigSpec {

    public static class ConfigValue<T> implements Supplier<T> {
        private T value;

        public ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        @Override
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        public BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }
    }
}
