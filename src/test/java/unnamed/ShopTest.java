/*
 * Tests of the shop reached three ways: from the main menu, from the advert shown after PLAY, and
 * from a key press inside a level, with GameServer deciding whether a purchase is paid. Before
 * each test all four saved ammo counts are set to "0", and after each the server answers unpaid
 * again, so a paid test does not affect the next. Bought ammo is checked in the record store and
 * in the ammoCounts of the next or resumed Game.
 */
package unnamed;

import static org.junit.Assert.*;

import com.muzui.Ext;
import com.muzui.Phone;
import com.muzui.Record;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ShopTest
{
	Ext ext;

	@Before
	public void start() throws Exception
	{
		ext = Phone.start();
		Record.getInstance().setSavedAmmo(new String[]{"0", "0", "0", "0"});
	}

	@After
	public void unpaid()
	{
		Phone.server.setPaid(false);
	}

	/**
	 * Runs the SHOP action at index 6 and waits for the SHOP state before returning the screen.
	 */
	static Shop openFromMenu(Ext ext) throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("SHOP", 6);
		Phone.waitFor(Ext.SHOP);
		return (Shop)ext.state;
	}

	@Test
	public void theMenuShopRefusesAnUnpaidPurchaseAndReturnsToTheMenu() throws Exception
	{
		Shop shop = openFromMenu(ext);
		assertEquals(3, shop.buyItems.size());
		// DOWN selects the second of the three items. With the server unpaid, FIRE shows
		// shop_unpaid and saved slot 1 stays "0".
		Phone.press(Phone.DOWN);
		assertEquals(1, shop.itemPointer);
		Phone.press(Phone.FIRE);
		assertEquals(shop.getText("shop_unpaid"), shop.message);
		assertEquals("0", Record.getInstance().getSavedAmmo()[1]);
		// Opened from the menu, LEFT returns to MENU. In the advert test below, LEFT leads on to
		// level 1 instead.
		Phone.press(Phone.LEFT);
		Phone.waitFor(Ext.MENU);
	}

	@Test
	public void theAdvertShopGoesOnToTheGame() throws Exception
	{
		((MainMenu)ext.state).handleMenuAction("PLAY", 0);
		Phone.waitFor("ShopAd");
		Phone.press(Phone.FIRE);
		Phone.waitFor(Ext.SHOP);
		assertEquals("true", ext.session.get("shopAd"));
		Phone.press(Phone.LEFT);
		Phone.waitFor(Ext.GAME);
		assertEquals(1, ((Game)ext.state).level);
	}

	@Test
	public void aPaidPurchaseFromTheMenuReachesTheNextGame() throws Exception
	{
		Phone.server.setPaid(true);
		Shop shop = openFromMenu(ext);
		// Buying the third item puts 10 into slot 2, and a new level-1 game starts with that
		// count.
		shop.buy((com.muzui.BuyItem)shop.buyItems.elementAt(2));
		assertEquals(shop.getText("shop_bought"), shop.message);
		assertEquals(10, GameTest.play(1).ammoCounts[2]);
	}

	@Test
	public void theShopInALevelPausesItAndAPaidGunReachesItOnReturn() throws Exception
	{
		Phone.server.setPaid(true);
		Game game = GameTest.play(1);
		GameTest.moveTo(game, 100, 139);
		int score = game.score;
		// Key '7' opens the shop mid-level with the game paused, so the hero's x and the score
		// must stay unchanged while buying.
		Phone.press('7');
		Phone.waitFor(Ext.SHOP);
		assertTrue(ext.paused);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		Thread.sleep(500);
		assertEquals(100, game.heroX);
		assertEquals(score, game.score);
		Phone.press(Phone.LEFT);
		Phone.waitFor(Ext.GAME);
		// Leaving returns the same Game object and unpauses it. The bought gun then shows in
		// ammoCounts[1] and in saved slot 1.
		assertSame(game, ext.state);
		assertFalse(ext.paused);
		Thread.sleep(200);
		assertEquals(10, game.ammoCounts[1]);
		assertEquals("10", Record.getInstance().getSavedAmmo()[1]);
	}
}
