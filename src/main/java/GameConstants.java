/**
 * Default names of three player profiles, one array per naming style.
 */
public interface GameConstants {
	String[] PROFILE_DEAFULT_NAME = { "Player 1", "Player 2", "Player 3" };
	String[] PROFILE_DEAFULT_NAME_US = { "Player #1", "Player #2", "Player #3" };
}
