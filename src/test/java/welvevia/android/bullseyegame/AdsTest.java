package welvevia.android.bullseyegame;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdsTest extends GameTest {
    @Test
    public void anInterstitialIsLoadedDuringAGameAndShownAfterIt() {
        Registry.gameData.flags.enabled = false;
        game.waitMs(7000);                       // the cooldown after the ads load at start
        open(2);
        game.tapWidget(20);
        game.settle();
        assertEquals(3, Registry.ads.getAdState());
        game.guess(GameDriver.code(Registry.solver), null);
        game.endOfRound();
        assertEquals(0, Registry.ads.getAdState());
    }

    @Test
    public void anAdAskedForBeforeTheAdsAreReadyWaitsForThem() {
        AdManager ads = new AdManager();
        ads.prepareAd();
        ads.requestAd();
        assertEquals(1, ads.getAdState());
    }
}
