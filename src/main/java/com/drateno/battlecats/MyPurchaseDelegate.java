/*
 * Builds the in-game shop page from the store's product inventory and grants game rewards when a
 * purchase completes. productsReceived loads eight localized HTML fragments and records where each
 * known product ID sits in the inventory's SKU list, using GameSaveData.index. It then appends one
 * formatted row per product and shows the page in the browser view. Each row's template depends on
 * the product ID, the IDs already in transactionlist and flags in a private SharedPreferences
 * file. purchaseCompleted matches the product ID against MyCatFood.nekokan_product_id; with no
 * Purchase object it applies a fixed reward table, otherwise it credits the product's listed
 * amount once per order ID. The buy_18 and buy_30 flags it writes, along with transactionlist, are
 * read back the next time the shop page is built.
 */
package com.drateno.battlecats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drateno.library.basic.aBrowserOption;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aString;
import com.drateno.library.basic.aStringBuffer;
import com.drateno.library.basic.aUtility;
import com.drateno.library.purchase3.Inventory;
import com.drateno.library.purchase3.Purchase;
import com.drateno.library.purchase3.SkuDetails;
import com.drateno.library.purchase3.aPurchaseDelegate;
import com.drateno.sdk.game.Drateno4GameBasic;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

//! aPurchaseDelegateの関数を実装します
public class MyPurchaseDelegate extends aPurchaseDelegate
{
    // 派生クラスでオーバライドします
    @Override
    public void productsReceived(Inventory inventory)
    {
        // html[0] opens the page, html[2] closes it, and the others are per-product row templates;
        // the loop loads nekokan_buy_<lang><i>.html for i from 0 to 7, so each language needs all
        // eight files.
        String html[] = new String[8];
        aStringBuffer str_buffer = new aStringBuffer();
        aUtility.getInstance().hideIndicatorView();

        for( int i = 0; i < html.length; ++i )
        {
        	aResourceTextFileStream2 f = new aResourceTextFileStream2();
            f.openRead(aString.format("nekokan_buy_%s%d.html", aUtility.localize("lang"),i));
            html[i] = f.readToEnd();
            f.close();
        }
        str_buffer.append(html[0]);

		// Every slot is reset to -1 so a product missing from this inventory is marked absent
		// instead of keeping a position from an earlier call.
		for(int i=0; i<GameSaveData.getInstance().index.length; i++) 
		{
			GameSaveData.getInstance().index[i] = -1;
		}


        // 登録している全商品IDの情報について繰り返し処理
		String []MySku =  inventory.getSkus();
		// For each SKU position k, finds the product slot j with the same ID and stores k there;
		// e.g. if the inventory returns SKUs [B, A] and nekokan_product_id[0] is A, index[0]
		// becomes 1. The break means a product ID listed twice only fills its first slot.
		for(int k=0; k<MySku.length; k++)
		{
			for(int j=0; j<MyCatFood.productInfo.length; j++)
			{
				if(aString.isEqual(MySku[k], MyCatFood.nekokan_product_id[j]))
				{
					GameSaveData.getInstance().index[j] = k;
					break;
				}
			}
		}	

		// Holds the first product's price as a plain integer, parsed only when the price text
		// starts with the yen sign; every non-digit is stripped, so "￥1,200" becomes 1200. It
		// stays 0 when product 0 is absent, has no details or uses another currency.
		int nekokan1_price = 0;
		if(GameSaveData.getInstance().index[0] != -1){
			SkuDetails details = inventory.getSkuDetails(MySku[GameSaveData.getInstance().index[0]]);
			
			if( details!=null && details.getPrice().startsWith("￥")) 
			{
				String regEx="[^0-9]"; 
				Pattern p = Pattern.compile(regEx); 
				Matcher m = p.matcher(details.getPrice()); 
				if( GameSaveData.getInstance().index[0] == -1 )
				{
					nekokan1_price = 0;
				}
				else
				{
					// A price with no digits leaves an empty string here, and parseInt throws on
					// it.
					nekokan1_price = Integer.parseInt(m.replaceAll("").trim());
				}
			}
		}
		
		// Visits slots 0 up to the SKU count and skips any slot whose product was not found in the
		// inventory.
		for( int i = 0; i < MySku.length; i++)
		{			
			if(GameSaveData.getInstance().index[i] >= 0)
			{
				SkuDetails details = inventory.getSkuDetails(MySku[GameSaveData.getInstance().index[i]]);
				
				// When no yen price was parsed, the cached price text for this slot is cleared.
				if(nekokan1_price == 0)
				{
					GameSaveData.getInstance().nekokan_price_str[i] = null;
				}

					String productId = details.getSku();

					Context mContext;
					mContext = aGlobal.getInstance().getContext();
					SharedPreferences mySharedPreferences;
					// Same private preferences file into which purchaseCompleted writes the buy_18
					// and buy_30 flags read below.
					mySharedPreferences = mContext.getSharedPreferences("umengStateSave", Activity.MODE_PRIVATE); 
					SharedPreferences.Editor editor = mySharedPreferences.edit();
					String channelchoice ="";
					Drateno4GameBasic.getInstance().getPublishChannelName(aGlobal.getInstance().getContext()); 
					// The pay channel name decides below whether product 2 is offered.
					channelchoice = Drateno4GameBasic.getInstance().getPayChannelName(aGlobal.getInstance().getContext());
					// Products 3 and 11 get no row at all while m_iItemShopFlagSave is 0.
					if(GameSaveData.getInstance().m_iItemShopFlagSave == 0 && (productId.equals(MyCatFood.nekokan_product_id[3]) || productId.equals(MyCatFood.nekokan_product_id[11]))){
						continue;
					}
					
					// Product 2 gets no row when the pay channel is "telecom".
					if(productId.equals(MyCatFood.nekokan_product_id[2]) && channelchoice.equals("telecom"))
					{//telecom
						continue;
					}

					// Products 4 and 8 use html[6] once their ID is in transactionlist and html[3]
					// otherwise; both are filled with productInfo columns 0 to 3, then 0 again,
					// then 5.
					if( productId.equals(MyCatFood.nekokan_product_id[4]) || productId.equals(MyCatFood.nekokan_product_id[8]) )
					{
						if( GameSaveData.getInstance().transactionlist.contains(productId) )
						{        				
							str_buffer.append(aString.format(html[6],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][1],
								MyCatFood.productInfo[i][2],
								MyCatFood.productInfo[i][3],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][5]
							));
						}
						else
						{
							str_buffer.append(aString.format(html[3],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][1],
								MyCatFood.productInfo[i][2],
								MyCatFood.productInfo[i][3],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][5]
							));
						}
					}
					else if( productId.equals(MyCatFood.nekokan_product_id[2]) || productId.equals(MyCatFood.nekokan_product_id[3]) )
					{
						// Products 2 and 3 are shown only until their ID reaches transactionlist,
						// so after one purchase their row disappears.
						if( !GameSaveData.getInstance().transactionlist.contains(productId) )
						{        				
							str_buffer.append(aString.format(html[1],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][1],
								MyCatFood.productInfo[i][2],
								MyCatFood.productInfo[i][3],
								MyCatFood.productInfo[i][4],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][5]
							));
						}
					}
					else if( productId.equals(MyCatFood.nekokan_product_id[11]) )
					{
						// Product 11 always uses html[5], filled with columns 0 to 4, then 0
						// again, then 5.
						str_buffer.append(aString.format(html[5],
							MyCatFood.productInfo[i][0],
							MyCatFood.productInfo[i][1],
							MyCatFood.productInfo[i][2],
							MyCatFood.productInfo[i][3],
							MyCatFood.productInfo[i][4],
							MyCatFood.productInfo[i][0],
							MyCatFood.productInfo[i][5]
						));
					}
					else if( productId.equals(MyCatFood.nekokan_product_id[0]) )
					{
						// Product 0 fills html[7] with blue1.png once purchaseCompleted has stored
						// buy_18 as 1, and blue2.png before that; product 1 below does the same
						// with buy_30 and the red images.
						if( mySharedPreferences.getInt("buy_18", 0) == 1 )
						{                             
							str_buffer.append(aString.format(html[7],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][0],
								"blue1.png"
							));
						}	
						else
						{
							str_buffer.append(aString.format(html[7],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][0],
								"blue2.png"
							));
						}
					}
					else if( productId.equals(MyCatFood.nekokan_product_id[1]) )
					{
						if( mySharedPreferences.getInt("buy_30", 0) == 1 )
						{                            
							str_buffer.append(aString.format(html[7],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][0],
								"red1.png"
							));
						}	
						else
						{
							str_buffer.append(aString.format(html[7],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][0],
								"red2.png"
							));
						}
					}
					else
					{
						// All other products use html[5] once bought before and html[4] otherwise.
						if( GameSaveData.getInstance().transactionlist.contains(productId) )
						{        				
							str_buffer.append(aString.format(html[5],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][1],
								MyCatFood.productInfo[i][2],
								MyCatFood.productInfo[i][3],
								MyCatFood.productInfo[i][4],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][5]
							));
						}
						else
						{
							str_buffer.append(aString.format(html[4],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][1],
								MyCatFood.productInfo[i][2],
								MyCatFood.productInfo[i][3],
								MyCatFood.productInfo[i][4],
								MyCatFood.productInfo[i][0],
								MyCatFood.productInfo[i][5]
							));
						}
						editor.commit();
					}
        	}
        }
		
        // The closing fragment goes after every product row.
        str_buffer.append(html[2]);
        
        aBrowserOption option = new aBrowserOption();
        option.addButton(aBrowserOption.TYPE_IMAGE_BUTTON, aBrowserOption.ALIGN_LEFT, "button_iphone4.png");
        option.setBackgroundImage("bar_iphone4.png");

        // The page is shown with a left-aligned image button and a background bar image.
        aUtility.getInstance().showHtml(str_buffer.toString(), option);
    }
	    /**
	     * Removes from html every match of a div whose id attribute equals productId; the greedy
	     * .* runs from the first such <div to the last </div>. productId is placed in the pattern
	     * as is, so regex symbols in it act as pattern syntax, and the result is only written to
	     * the log.
	     */
	    void deletePurchaseItem(String productId, String html){
	        String regex="<div.*id='"+productId+"'.*</div>";
	        Pattern p=Pattern.compile(regex);
	        Matcher m=p.matcher(html);
	        String result=m.replaceAll("") ;
	             	  
	        Log.e("result",result);
	
	    }
    // 派生クラスでオーバライドします
    @Override
    public void productsReceiveFailed()
    {
        // プロダクトの取得に失敗しました
        aUtility.getInstance().hideIndicatorView();
        // Shows the localized nekokan_err message once the busy indicator is hidden.
        aUtility.getInstance().showAlertView(aUtility.localize("nekokan_err"));
    }

    // 派生クラスでオーバライドします
    @Override
    public void purchaseFailed()
    {
        // 課金に失敗しました
    }
    
    // 派生クラスでオーバライドします
    @Override
    public void purchaseCancelled()
    {
        // 課金を取消しました
    }
    
    // 派生クラスでオーバライドします
    @Override
    synchronized public void purchaseCompleted(String productID, Purchase purchase)
    {
        // synchronized makes concurrent completions on this instance run one at a time, so their
        // updates to GameSaveData do not interleave.
        for (int k = 0; k < MyCatFood.productInfo.length; ++k)
        {
            //--------------------------------------
            // 該当の商品IDの課金が完了しました
            //--------------------------------------
		    if (aString.isEqual(productID, MyCatFood.nekokan_product_id[k]))
		    {	
		    	// With no Purchase object, a fixed table sets catfood and gold; most products give
		    	// half when their ID is already in transactionlist, e.g. product 6 gives 96
		    	// catfood the first time and 48 afterwards.
		    	if(purchase == null)
		    	{
			        int Purchased_CatFood = 0; 
			        int Purchased_Gold = 0; 

			        Context mContext;
			        mContext = aGlobal.getInstance().getContext();
			        SharedPreferences mySharedPreferences;
			        mySharedPreferences = mContext.getSharedPreferences("umengStateSave", Activity.MODE_PRIVATE); 
			        //第一、我们要构造一个Editor
			        SharedPreferences.Editor editor = mySharedPreferences.edit();

		        	if( productID.equals(MyCatFood.nekokan_product_id[2]) )
		        	{
		        		// Product 2 always gives 40 catfood, with no repeat halving.
		        		Purchased_CatFood = 40;
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[4]) )
		        	{
		        		if( GameSaveData.getInstance().transactionlist.contains(productID) )
		        		{
		        			Purchased_CatFood = 10;
		        		}
		        		else
		        		{
		        			Purchased_CatFood = 20;
		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[5]) )
		        	{
		        		if( GameSaveData.getInstance().transactionlist.contains(productID) )
		        		{
		        			Purchased_CatFood = 22;
		        		}
		        		else
		        		{
		        			Purchased_CatFood = 44;

		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[6]) )
		        	{
		        		if( GameSaveData.getInstance().transactionlist.contains(productID) )
		        		{
		        			Purchased_CatFood = 48;	        			
		        		}
		        		else
		        		{
		        			Purchased_CatFood = 96;
		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[7]) )
		        	{
		        		if( GameSaveData.getInstance().transactionlist.contains(productID) )
		        		{
		        			Purchased_CatFood = 78;
		        		}
		        		else
		        		{
		        			Purchased_CatFood = 156;
		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[0]) )
		        	{
		    			// Product 0's bundle raises stage course 0 to at least 8, sets the
		    			// first-treasure flag and adds soldier 122, 123 catfood and 34500 gold. It
		    			// also adds 5 of each ticket and 3 of each of six items, each capped at
		    			// 9999. Storing buy_18 as 1 switches its shop image to blue1.png.
		    			if( GameSaveData.getInstance().m_iStageCourseSave[0] < 8 )
		    			{
		    				GameSaveData.getInstance().m_iStageCourseSave[0] = 8;
		    			}
		    			if( GameSaveData.getInstance().m_iFirstTreasureSave == 0 )
		    			{
		    				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
		    			}
		    			GameSaveData.getInstance().addSoldier(122);
	        			Purchased_CatFood = 123;
	        			Purchased_Gold = 34500;        			
		    			GameSaveData.getInstance().m_iTicketNSave.add(5);
		    			if(GameSaveData.getInstance().m_iTicketNSave.get() >= 9999)
		    			{
		    				GameSaveData.getInstance().m_iTicketNSave.set(9999);
		    			}
		    			GameSaveData.getInstance().m_iTicketRSave.add(5);
		    			if(GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
		    			{
		    				GameSaveData.getInstance().m_iTicketRSave.set(9999);
		    			}
		    			for(int i=0; i<6; i++)
		    	    	{
		    				GameSaveData.getInstance().m_iItemValueSave[i] += 3;
		    				if(GameSaveData.getInstance().m_iItemValueSave[i] >= 9999)
		    				{
		    					GameSaveData.getInstance().m_iItemValueSave[i] = 9999;
		    				}
		    	    	}
		    			editor.putInt("buy_18", 1);
		    			//提交当前数据
		    			editor.commit();
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[1]) )
		        	{
		    			// Product 1's bundle works the same way with soldier 76, 345 catfood,
		    			// 66666 gold, 10 of each ticket and 10 of each item, and stores buy_30.
		    			if( GameSaveData.getInstance().m_iStageCourseSave[0] < 8 )
		    			{
		    				GameSaveData.getInstance().m_iStageCourseSave[0] = 8;
		    			}
		    			if( GameSaveData.getInstance().m_iFirstTreasureSave == 0 )
		    			{
		    				GameSaveData.getInstance().m_iFirstTreasureSave = 1;
		    			}
		    			GameSaveData.getInstance().addSoldier(76);
		    			Purchased_CatFood = 345;
		    			Purchased_Gold = 66666;
		    			GameSaveData.getInstance().m_iTicketNSave.add(10);
		    			if(GameSaveData.getInstance().m_iTicketNSave.get() >= 9999)
		    			{
		    				GameSaveData.getInstance().m_iTicketNSave.set(9999);
		    			}
		    			GameSaveData.getInstance().m_iTicketRSave.add(10);
		    			if(GameSaveData.getInstance().m_iTicketRSave.get() >= 9999)
		    			{
		    				GameSaveData.getInstance().m_iTicketRSave.set(9999);
		    			}
		    			for(int i=0; i<6; i++)
		    	    	{
		    				GameSaveData.getInstance().m_iItemValueSave[i] += 10;
		    				if(GameSaveData.getInstance().m_iItemValueSave[i] >= 9999)
		    				{
		    					GameSaveData.getInstance().m_iItemValueSave[i] = 9999;
		    				}
		    	    	}
		    			editor.putInt("buy_30", 1);
		    			//提交当前数据
		    			editor.commit();
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[8]) )
		        	{
		        		// Products 8 to 10 give gold only, halved on repeat purchases.
		        		if( GameSaveData.getInstance().transactionlist.contains(productID) )
		        		{
		        			Purchased_Gold = 10000;
		        		}
		        		else
		        		{
		        			Purchased_Gold = 20000;
		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[9]) )
		        	{
			        	if( GameSaveData.getInstance().transactionlist.contains(productID) )
			        	{
		        			Purchased_Gold = 34500;
			        	}
			        	else
			        	{
			        		Purchased_Gold = 69000;
			        	}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[10]) )
		        	{
			        	if( GameSaveData.getInstance().transactionlist.contains(productID) )
			        	{
		        			Purchased_Gold = 126000;
			        	}
			        	else
			        	{
			        		Purchased_Gold = 252000;

		        		}
		        	}
		        	else if( productID.equals(MyCatFood.nekokan_product_id[11]) || productID.equals(MyCatFood.nekokan_product_id[3]))
		        	{
		        		// Products 11 and 3 add MyApplication.m_iCatFoodIValue to each of six
		        		// items, capped at 9999, only while m_iItemShopSelect[2] is below
		        		// m_iBreakUp[0]; they give no catfood or gold.
		        		if(GameSaveData.getInstance().m_iItemShopSelect[2] < GameSaveData.getInstance().m_iBreakUp[0] )
		        		{
		    				for(int i=0; i<6; i++)
		    		    	{
		    					GameSaveData.getInstance().m_iItemValueSave[i] += MyApplication.m_iCatFoodIValue[i];
		    					if(GameSaveData.getInstance().m_iItemValueSave[i] >= 9999)
		    					{
		    						GameSaveData.getInstance().m_iItemValueSave[i] = 9999;
		    					}
		    		    	}
						}
		        	}

		        	// A zero amount skips the update; catfood is capped at 999999 and
		        	// m_iExperiencePointSave at 99999999.
		        	if( Purchased_CatFood != 0 )
		        	{
		        		GameSaveData.getInstance().m_iCatFoodSave.add(Purchased_CatFood);
			            if(GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999) 
			            {
			            	GameSaveData.getInstance().m_iCatFoodSave.set(999999);  
			            }
		        	}
		        	if( Purchased_Gold != 0 )
		        	{
				        GameSaveData.getInstance().m_iExperiencePointSave.add(Purchased_Gold);
				        if(GameSaveData.getInstance().m_iExperiencePointSave.get() >= 99999999) 
				        {
				        	GameSaveData.getInstance().m_iExperiencePointSave.set(99999999);  
				        }
		        	}
		            GameSaveData.getInstance().my_scene = 0;
	            	// Recording the product ID makes its next purchase count as a repeat; it is
	            	// added only once.
	            	if( !GameSaveData.getInstance().transactionlist.contains(productID) )
	            	{
	            		GameSaveData.getInstance().transactionlist.add(productID);
	            	}
		            GameSaveData.getInstance().save();
		            aUtility.getInstance().browserClose();
		    	}
		        else if(!GameSaveData.getInstance().transactionlist.contains(purchase.getOrderId()))
		        {                                
		            // With a Purchase object, column 5 of the product's productInfo row is
		            // credited as catfood, only for an order ID not yet in transactionlist, so the
		            // same order delivered twice is credited once. parseInt throws if that column
		            // is not numeric.
		            GameSaveData.getInstance().m_iCatFoodSave.add(Integer.parseInt(MyCatFood.productInfo[k][5]));
		            if(GameSaveData.getInstance().m_iCatFoodSave.get() >= 999999)
		            { 
		            	GameSaveData.getInstance().m_iCatFoodSave.set(999999); 
		            }
		    
		            GameSaveData.getInstance().transactionlist.add(purchase.getOrderId());
		    
	            	// Drops entries from the front until transactionlist holds at most 50; e.g.
	            	// with 51 entries, index 0 is removed. Product IDs share this list, so
	            	// trimming can remove one and make its next fixed-table purchase count as a
	            	// first purchase again.
	            	for(;;)
	            	{
	            		if( GameSaveData.getInstance().transactionlist.size() <= 50 )
	            		{
	            			break;
	            		}
	            		GameSaveData.getInstance().transactionlist.remove(0);
	            	}
		
		            //保存課金後の情報  	
		            GameSaveData.getInstance().save();
		
		            GameSaveData.getInstance().my_scene = 0;
		            aUtility.getInstance().browserClose();
		        }
            }
        }
    }
}
