// Stand-in for Ecliptic Seasons' season API, not the real class: the agricultural season from the
// level's day, each season lasting a fixed 42 days.
package xuan.cat.eclipticseasons.api;

import net.minecraft.world.level.Level;

public class SeasonApi {
    public static final int SEASON_DAYS = 42;

    public enum Season {
        SPRING, SUMMER, AUTUMN, WINTER
    }

    public static Season getAgroSeason(Level level) {
        long day = level.getGameTime() / 24000L;
        return Season.values()[(int) ((day / SEASON_DAYS) % 4)];
    }
}
