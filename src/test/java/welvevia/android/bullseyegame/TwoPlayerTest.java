/*
 * Plays two-player games against a Peer that stands for the other Bluetooth device. connected
 * opens page 5, turns Bluetooth on, pairs and connects, and the tests then trade challenges, codes
 * and guesses as byte messages. Messages to the game go through send, challenge, sendCode and
 * sendGuess. Replies are read with expect, which the tests treat as null when no matching message
 * came. A wrapped FloatingTextManager records every floating text shown. Most tests call connected
 * and then acceptChallenge, in that order, before a game exists.
 */
package welvevia.android.bullseyegame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import static welvevia.android.bullseyegame.GameDriver.shifted;

import org.junit.Test;

import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.layout.Menu;
import welvevia.android.bullseyegame.logic.GameBoard;

/** Two players over Bluetooth: the other device is played by a Peer on the connected socket. */
public class TwoPlayerTest extends GameTest {
    /**
     * A new Peer is made for each test in setUpPeer, tied to the game driver.
     */
    private Peer peer;
    /** The floating texts the game showed. */
    private final List<String> texts = new ArrayList<>();

    @Before
    public void setUpPeer() {
        peer = new Peer(game);
        Registry.gameData.flags.enabled = false;
        // Every placed text is recorded and the call is passed on, so the game still shows it.
        Registry.textManager = new FloatingTextManager() {
            @Override
            public boolean placeText(int text, int ms, int color, float size, int startY, int endY) {
                // Texts given by id are stored resolved through the rules, so tests can compare
                // plain strings.
                texts.add(Registry.rules.getString(text));
                return super.placeText(text, ms, color, size, startY, endY);
            }

            @Override
            public boolean placeBetween(String text, int ms, int color, Rect2 from, Rect2 to) {
                texts.add(text);
                return super.placeBetween(text, ms, color, from, to);
            }
        };
    }

    /** Page 5 with Bluetooth on, and the peer connected to the listening game with hello done. */
    private void connected() throws Exception {
        // The order matters: Bluetooth on, pairing, listening with widget 62, then the peer
        // connects and completes the handshake.
        open(5);
        game.tapWidget(59);
        peer.turnOn();
        peer.pair("Friend");
        game.tapWidget(62);
        peer.connect();
        peer.handshake();
    }

    private static GameSettings settings(int level, int symbols, boolean colours, int seconds, int rounds,
            int guesses, boolean alerts) {
        // Fills the fields a challenge carries. Per the parameter names, level is code length,
        // hardness is symbols, sound is the two-code style, highScore is seconds, speed is rounds,
        // mode is guesses and tutorial is alerts.
        GameSettings s = new GameSettings();
        s.level = level;
        s.hardness = symbols;
        s.sound = colours;
        s.highScore = seconds;
        s.speed = rounds;
        s.mode = guesses;
        s.tutorial = alerts;
        return s;
    }

    private static byte[] challenge(GameSettings s) {
        // Serialises the settings with toBytes(2), then overwrites the first two bytes with 3 and
        // 1. That is the same pair expect(3, 1) waits for when the game sends its own challenge.
        byte[] m = s.toBytes(2);
        m[0] = 3;
        m[1] = 1;
        return m;
    }

    /** The peer challenges, the player accepts in the dialog and the game starts. */
    private void acceptChallenge(GameSettings s) throws Exception {
        peer.send(challenge(s));
        game.pressDialog("yes");
        // The game must answer 2, 3, 1, the reply the peer itself sends to accept. A decline is 2,
        // 3, 0.
        assertNotNull(peer.expect(2, 3, 1));
        game.settle();
    }

    /** AUTO fills a code and GO gives it; the peer takes it and answers with its own. */
    private void swapCodes(int[] peerCode) throws Exception {
        // Two go taps fill and give the player's code. The peer acknowledges with the code length
        // and sends its own code, which the game must acknowledge the same way.
        game.tapGo();
        game.tapGo();
        peer.expectCode();
        peer.send(2, 4, Registry.settings.level);
        peer.sendCode(peerCode, null);
        assertNotNull(peer.expect(2, 4, Registry.settings.level));
        // The short wait lets the received code take effect before the tests guess.
        game.waitMs(200);
    }

    @Test
    public void aPairedDeviceChosenOnPageFiveConnectsWithHelloAndThePageShowsIt() throws Exception {
        open(5);
        assertTrue(Menu.actor(59).isVisible());
        assertFalse(Menu.actor(60).isVisible());
        game.tapWidget(59);
        peer.turnOn();
        // With Bluetooth on, widget 59 hides, and widget 60 reads "No device yet" and stays
        // disabled until a device is paired.
        assertFalse(Menu.actor(59).isVisible());
        assertEquals("No device yet", text(60));
        assertFalse(Menu.actor(60).isEnabled());
        peer.pair("Friend");
        game.tapWidget(61);
        assertTrue(game.takeEvents().contains("dialog: [Friend]"));
        // The dialog lists the paired name, and pressing 0 picks its first entry.
        game.pressDialog("0");
        peer.handshake();
        assertTrue(Registry.storage.canStart());
        // The chosen device's address is stored in info.token.
        assertEquals(Peer.ADDRESS, Registry.gameData.info.token);
        assertEquals("Friend", text(60));
        assertTrue(Menu.actor(60).isEnabled());
        assertTrue(Menu.actor(61).isVisible() && Menu.actor(62).isVisible());
    }

    @Test
    public void aChallengeThePeerAcceptsStartsWithThePageSettingsAndTheCodesAreSwapped() throws Exception {
        connected();
        game.tapValue(50);                      // code length 4 -> 5
        game.tapValue(54);                      // time limit on
        game.tapValue(55);                      // 120 s -> 180 s
        game.tapWidget(60);
        GameSettings sent = new GameSettings();
        // The game's challenge starts with 3, 1 and carries the page settings, read back with the
        // same format 2 used by toBytes.
        sent.readFrom(peer.expect(3, 1), 2);
        assertEquals(5, sent.level);
        assertEquals(180, sent.highScore);
        peer.send(2, 3, 1);
        // The wait lets the accepted challenge start the game.
        game.waitMs(2500);
        assertEquals(3, Registry.controller.getMode());
        assertFalse(Registry.controller.isMenuShown());
        assertEquals(5, Registry.settings.level);
        assertEquals(180, Registry.settings.highScore);

        int[] peerCode = { 1, 3, 5, 7, 9 };
        swapCodes(peerCode);
        // The peer must have received the code held by the opponent board's logic, and the solver
        // must hold the peer's code.
        assertArrayEquals(GameDriver.code(Registry.storage.getBoard().getLogic()), peer.code);
        assertArrayEquals(peerCode, GameDriver.code(Registry.solver));
        assertTrue(texts.contains("Code received, start guessing!"));
    }

    @Test
    public void aChallengeFromThePeerAsksAndTheDeclineOrTheAcceptGoesBack() throws Exception {
        connected();
        game.tapWidget(60);                     // the player's own challenge first, declined
        assertNotNull(peer.expect(3, 1));
        peer.send(2, 3, 0);
        // A 2, 3, 0 reply to the game's own challenge shows a toast.
        assertTrue(game.takeEvents().contains("toast: Your challenge was declined."));

        GameSettings s = settings(3, 8, true, 300, 3, 30, true);
        peer.send(challenge(s));
        // The question must name the code length, symbols and two-code style from the challenge.
        assertTrue(game.takeEvents().contains(
                "dialog: Challenge Play a game with code length/symbols 3/8 (Numbers + colours)?"));
        game.pressDialog("no");
        assertNotNull(peer.expect(2, 3, 0));
        // After a decline the controller stays in mode 0.
        assertEquals(0, Registry.controller.getMode());

        acceptChallenge(s);
        GameSettings now = Registry.settings;
        assertEquals(3, Registry.controller.getMode());
        assertFalse(Registry.controller.isMenuShown());
        assertEquals("3 8 true 300 3 30 true", now.level + " " + now.hardness + " " + now.sound + " "
                + now.highScore + " " + now.speed + " " + now.mode + " " + now.tutorial);
    }

    @Test
    public void guessesGoBothWaysToASolveAndTheOpponentsBoardShowsThem() throws Exception {
        connected();
        acceptChallenge(settings(4, 10, false, 0, 1, 20, true));
        game.tapGo();
        game.tapGo();
        peer.expectCode();
        peer.send(2, 4, 4);
        // The peer's code has not arrived yet, so the guess is not entered and the count stays 0.
        game.guess(new int[] { 3, 2, 1, 0 }, null);    // waits for the peer's code
        assertEquals(0, Registry.solver.getGuessCount());
        peer.sendCode(new int[] { 0, 1, 2, 3 }, null);
        game.waitMs(200);
        // A further go after the code arrives sends the guess. The message carries the score
        // first, then the four symbols.
        game.tapGo();
        int[] sent = peer.expectGuess();
        assertEquals(Registry.solver.getScore(), sent[0]);
        assertArrayEquals(new int[] { 3, 2, 1, 0 }, Arrays.copyOfRange(sent, 1, 5));

        // A shifted guess must show on the opponent board as four colour matches, no exact place
        // and the peer's score. The game acknowledges with 2, 5 and the code length.
        peer.sendGuess(40, shifted(peer.code), null);
        assertNotNull(peer.expect(2, 5, 4));
        GameBoard opponent = Registry.storage.getBoard().getLogic();
        assertEquals(1, opponent.getGuessCount());
        assertEquals(4, opponent.firstColorMatchesAt(0));
        assertEquals(40, opponent.getScore());
        assertTrue(texts.contains("Your opponent made a guess."));

        // Guessing peer.code, the code the peer received, solves the opponent board.
        peer.sendGuess(90, peer.code, null);
        assertTrue(opponent.isSolved());
        assertTrue(texts.contains("Your opponent cracked your code!"));
        game.endOfRound();                      // the one-round match is over
        assertEquals(0, Registry.controller.getMode());
        assertTrue(Registry.storage.canStart());
    }

    @Test
    public void thePeerRunningOutOfGuessesEndsTheRoundAsAWinHere() throws Exception {
        List<Integer> callOuts = new ArrayList<>();
        // The marker is wrapped to record every hint passed to launch.
        Registry.marker = new Marker() {
            @Override
            public void launch(int hint) {
                callOuts.add(hint);
                super.launch(hint);
            }
        };
        connected();
        acceptChallenge(settings(4, 10, false, 0, 1, 10, false));
        swapCodes(new int[] { 0, 1, 2, 3 });
        // Ten guesses with score 0 use up the ten allowed by the settings. The opponent board must
        // then be over, with 5 as the only call-out.
        for (int n = 0; n < 10; ++n) {
            peer.sendGuess(0, new int[] { n, (n + 1) % 10, (n + 2) % 10, (n + 3) % 10 }, null);
        }
        assertTrue(Registry.storage.getBoard().getLogic().isOver());
        assertEquals(Arrays.asList(5), callOuts);       // "match won"
        game.endOfRound();
        assertEquals(0, Registry.controller.getMode());
    }

    @Test
    public void aMessageWithAWrongLengthOrKeyIndexOrCountIsRefused() throws Exception {
        connected();
        acceptChallenge(settings(4, 10, false, 0, 1, 20, false));
        game.tapGo();
        game.tapGo();
        peer.expectCode();
        peer.send(2, 4, 3);                     // acknowledges a wrong count
        peer.sendCode(new int[] { 0, 1, 2, 3 }, null);
        // Although the acknowledgement carried 3, the game still acknowledges the peer's code with
        // 4, the code length.
        assertNotNull(peer.expect(2, 4, 4));
        game.waitMs(200);
        game.guess(new int[] { 4, 5, 6, 7 }, null);
        assertEquals(1, Registry.solver.getGuessCount());
        // The guess counts on the local board, but the test expects no message 5 to reach the
        // peer.
        assertNull(peer.expect(5));

        // sealed builds a full guess message. One copy loses its last byte and one has byte 1 set
        // to 200. Both must be refused, with no acknowledgement and no guess on the opponent
        // board.
        byte[] guess = Peer.sealed(5, 5, 10, new int[] { 1, 2, 3, 4 }, null);
        peer.send(Arrays.copyOf(guess, guess.length - 1));
        byte[] badKey = guess.clone();
        badKey[1] = (byte) 200;
        peer.send(badKey);
        assertNull(peer.expect(2, 5));
        assertEquals(0, Registry.storage.getBoard().getLogic().getGuessCount());

        // The intact message is then taken and counted once.
        peer.send(guess);
        assertNotNull(peer.expect(2, 5, 4));
        assertEquals(1, Registry.storage.getBoard().getLogic().getGuessCount());
    }

    @Test
    public void endingOnPageFiveLeavingOrALostLinkEndsTheGameOnBothSides() throws Exception {
        connected();
        acceptChallenge(settings(4, 10, false, 0, 1, 20, false));
        game.tap(760, 29);                      // the HUD's menu icon
        game.settle();
        open(5);
        // During a game, page 5 shows widget 64 in place of widget 60.
        assertTrue(Menu.actor(64).isVisible());
        assertFalse(Menu.actor(60).isVisible());
        game.tapWidget(64);
        // Widget 64 must send 6, 4 to the peer. The same message from the peer later ends the game
        // on this side.
        assertNotNull(peer.expect(6, 4));
        game.waitMs(300);
        assertFalse(Registry.storage.isBusy());
        assertTrue(Menu.actor(60).isVisible());
        assertFalse(Menu.actor(64).isVisible());

        acceptChallenge(settings(4, 10, false, 0, 1, 20, false));
        peer.send(6, 4);                        // the peer leaves
        assertEquals(0, Registry.controller.getMode());
        assertTrue(Registry.controller.isMenuShown());
        assertTrue(Registry.storage.canStart());

        acceptChallenge(settings(4, 10, false, 0, 1, 20, false));
        // A dropped link ends the game, returns to the menu and leaves isLicensed and canStart
        // false.
        peer.drop();
        assertEquals(0, Registry.controller.getMode());
        assertTrue(Registry.controller.isMenuShown());
        assertFalse(Registry.preferences.isLicensed());
        assertFalse(Registry.storage.canStart());
    }
}
