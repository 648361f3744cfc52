// Stand-in for Minecraft 1.20.1's FoodData: a player's food level and saturation (neither is kept).
package net.minecraft.world.food;

public class FoodData {
    /** setFoodLevel */
    public void m_38705_(int food) {
    }

    /** Adds food and saturation. */
    public void eat(int food, float saturation) {
    }
}
