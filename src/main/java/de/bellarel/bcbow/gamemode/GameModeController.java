package de.bellarel.bcbow.gamemode;

import de.bellarel.bcbow.BCBow;
import de.bellarel.bcbow.arena.Arena;
import de.bellarel.bcbow.io.GameModeSerializer;

import java.util.ArrayList;

/**
 * The controller for the gamemodes, basically used to register the gamemodes at
 * BCBow
 *
 */
public final class GameModeController {

	private static GameModeController instance;
	private final BCBow plugin;

	private ArrayList<Class> registeredGameModes;
	private ArrayList<String> names;

	/**
	 * Constructor for the GameModeController
	 *
	 * @param plugin Current instace of BCBow
	 */
	private GameModeController(BCBow plugin) {
		this.plugin = plugin;

		registeredGameModes = new ArrayList<>();
		names = new ArrayList<>();
	}

	/**
	 * Registers a GameMode for this plugin, so that it can be created.
	 * Basically usage like
	 * <code>
	 * instance.registerGameMode(GM.class,"DM");
	 * </code>
	 *
	 * @param gm The GM-class to register
	 * @param name The name of the gamemode
	 */
	public void registerGameMode(Class gm, String name) {
		try {
			// throws NoSuchMethodException if the required constructor is missing
			gm.getConstructor(Arena.class, String[].class, BCBow.class);

			Class superclass = gm.getSuperclass();
			boolean extendsGameMode = false;
			// Walks the full hierarchy so indirect subclasses are accepted. GameMode itself fails,
			// because its only superclass is Object.
			while (superclass != null) {
				if (superclass == GameMode.class) {
					extendsGameMode = true;
					break;
				}
				superclass = superclass.getSuperclass();
			}

			if (!extendsGameMode) {
				throw new IllegalArgumentException(gm.getName() + " does not extend the class GameMode!");
			}

			registeredGameModes.add(gm);
			// Parallel list to registeredGameModes: index i names the class at index i. Names are
			// lowercased so that lookups ignore case.
			names.add(name.toLowerCase());
			plugin.registerReadableSerializerClass(gm, new GameModeSerializer());

			plugin.getLogger().fine("Registered GameMode " + name);
		} catch (NoSuchMethodException | SecurityException | IllegalArgumentException | NullPointerException ex) {
			plugin.getLogger().warning("Failed to register GameMode " + name + ": " + ex.toString());
		}
	}

	/**
	 * Unregisters a GameMode from the plugin
	 *
	 * @param gm The gm-class to unregister
	 */
	public void unregisterGameMode(Class gm) {
		if (registeredGameModes.contains(gm)) {
			// The index must be taken before the class is removed. Only the first occurrence is
			// removed if a class was registered twice.
			names.remove(registeredGameModes.indexOf(gm));
			registeredGameModes.remove(gm);

			plugin.getLogger().info("Unregistered GameMode " + gm.getName());
		}
	}

	/**
	 * Returns a list of all registered GameModes
	 *
	 * @return The list of gamemodes
	 */
	public ArrayList<Class> getGameModes() {
		return registeredGameModes;
	}

	/**
	 * Gets a GameMode of a specific name. Will return null if the name is not a
	 * registered gamemode
	 *
	 * @param s The name of the gamemode
	 * @return The gm class
	 */
	public Class getGameMode(String s) {
		if (names.contains(s.toLowerCase())) {
			// With duplicate names, the class that was registered first wins.
			return registeredGameModes.get(names.indexOf(s.toLowerCase()));
		} else {
			return null;
		}
	}

	/**
	 * Gets the current instance of GameModeController or creates a new one
	 *
	 * @param plugin The current intsance of BCBow
	 * @return The current instance of GameModeController
	 */
	public static GameModeController getInstance(BCBow plugin) {
		// The plugin argument is only used on the first call; later calls return the existing
		// instance.
		if (instance == null) {
			instance = new GameModeController(plugin);
			return instance;
		} else {
			return instance;
		}
	}

}
