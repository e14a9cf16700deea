// Stand-in for Minecraft's FoodProperties, not the real class: the food component.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
