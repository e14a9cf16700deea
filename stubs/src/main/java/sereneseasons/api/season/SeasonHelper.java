// Stand-in for Serene Seasons' SeasonHelper, not the real class: the sub-season from the level's
// day, each sub-season lasting a fixed 8 days.
package sereneseasons.api.season;

import net.minecraft.world.level.Level;

public class SeasonHelper {
    public static final int SUB_SEASON_DAYS = 8;

    public static ISeasonState getSeasonState(Level level) {
        long day = level.getGameTime() / 24000L;
        Season.SubSeason subSeason = Season.SubSeason.values()[(int) ((day / SUB_SEASON_DAYS) % 12)];
        return () -> subSeason;
    }
}
