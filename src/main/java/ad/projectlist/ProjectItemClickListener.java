/*
 * Handles a tap on a cross-promotion item in the project list. It opens the promoted app's market
 * URL, and only if that succeeds does it turn off new-app promotion, make the item's image
 * INVISIBLE (keeping its space) and log the click with the app's code.
 */
package ad.projectlist;

import android.view.View;
import android.widget.ImageView;

import app.promotion.PromotionFacade;
import app.iap.AppIntents;
import app.iap.FlurryAnalytics;
import app.iap.TextFitUtil;

public class ProjectItemClickListener implements View.OnClickListener
{
	public final EmptyProjectAdPanel manager;
	public final PromotionFacade.PromotionApp item;
	public final ImageView view;
	public final String projectType;

	public ProjectItemClickListener( EmptyProjectAdPanel panel, PromotionFacade.PromotionApp app, ImageView view, String type )
	{
		manager = panel;
		item = app;
		this.view = view;
		projectType = type;
	}

	@Override
	public void onClick(View v)
	{
		// Check fast click
		if( TextFitUtil.isRapidClick() )
		{
			return;
		}
		// The boolean result of openUrlIntent gates every step below, so a failed launch leaves
		// the promotion and the item unchanged.
		if( AppIntents.openUrlIntent(EmptyProjectAdPanel.getHost( manager ), item.getMarketUrl() ))
		{
			// 1. disable cross promotion
			PromotionFacade.getProjectPromotion().setPromoteNew( false );
			// 2. remove UI item
			view.setVisibility( View.INVISIBLE );
			// 3. send report
			if( PromotionFacade.getProjectPromotion().hasCallToActionType() )
			{
				// When the promotion defines a call-to-action type, the event name carries the
				// project type, such as Click@Project_type_ followed by projectType.
				FlurryAnalytics.logCrossPromote( "Click@Project_type_" + projectType, item.code );
			}
			else
			{
				FlurryAnalytics.logCrossPromote( "Click@Project", item.code );
			}
		}
	}
}
