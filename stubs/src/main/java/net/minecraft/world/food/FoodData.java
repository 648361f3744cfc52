// Stand-in for Minecraft 1.20.1's FoodData: a player's food level and saturation.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0f;

    /** setFoodLevel */
    public void m_38705_(int food) {
        this.foodLevel = food;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    /** Adds food (capped at 20) and saturation (capped at the food level). */
    public void eat(int food, float saturation) {
        foodLevel = Math.min(foodLevel + food, 20);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }
}
