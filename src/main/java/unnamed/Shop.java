/*
 * Fills the inherited buyItems list with three items priced 10, 25 and 50, indexed 0 to 2 in the
 * order they are appended.
 */
package unnamed;

import com.muzui.BuyItem;
import com.muzui.states.GameShop;

public class Shop extends GameShop
{
  public void addBuyItems()
  {
	// Arguments: price, index, title and description.
	buyItems.addElement(new BuyItem( 10,0,"Help", ""));
	buyItems.addElement(new BuyItem( 25,1,"InstaFreeze 3000", "The InstaFreeze brings the cool back in blasting cows! Freeze'em and jump'em from behind for extra chills and thrills."));
	buyItems.addElement(new BuyItem(50,2,"Power Blaster", "Feel as lazy as a cow? The Power Blaster brings new meaning to Instant BBQ."));
  }
}
