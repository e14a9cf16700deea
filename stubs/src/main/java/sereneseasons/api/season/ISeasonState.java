// Stand-in for Serene Seasons' ISeasonState, not the real interface.
package sereneseasons.api.season;

public interface ISeasonState {
    Season.SubSeason getSubSeason();
}
