/*
 * Static slots shared across the app: activity, language rules, game data, settings, board, view,
 * renderer, logic, text manager, services and screen size. Every field starts null, and other
 * classes read them directly; FloatingTextManager uses screen, painter and rules, and GameLogic
 * uses settings. Each must therefore be assigned before those classes run. Nothing here
 * synchronizes access.
 */
package welvevia.android.bullseyegame;

import android.app.Activity;

import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.layout.GameScene2;
import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.license.LicenseService;
import welvevia.android.bullseyegame.license.MultiplayerSession;

public class Registry {
    public static Activity        activity;
    public static LanguageManager rules;
    public static Marker          marker;
    public static GameData        gameData;
    public static GameSettings    settings;
    public static GameBoard       solver;
    public static GameMainView    view;
    public static GameRenderer    painter;
    public static GameLogic       logic;
    public static GameEngine      controller;
    public static FloatingTextManager textManager;
    public static GameScene2        menu;
    public static MultiplayerSession storage;
    public static LicenseService  preferences;
    public static AdManager       ads;
    public static Size       screen;
}
