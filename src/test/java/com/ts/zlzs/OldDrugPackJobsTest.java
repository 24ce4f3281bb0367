package com.ts.zlzs;

import android.app.Activity;
import android.content.Intent;

import com.ts.zlzs.ui.APPWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ts.zlzs.StartJobsTest.settle;
import static com.ts.zlzs.StartJobsTest.texts;
import static org.junit.Assert.assertTrue;

/** The jobs of the old version's part 4 (apps/yongyao: the old drug-pack screens), from their screens. */
@RunWith(RobolectricTestRunner.class)
public class OldDrugPackJobsTest {

	private final StartJobsTest host = new StartJobsTest();

	@Before
	public void setUp() throws Exception {
		host.setUp();
		host.logIn();
	}

	@After
	public void tearDown() throws Exception {
		host.tearDown();
	}

	/** The screen a page's specified_action link names (with its extras), opened by the in-app browser. */
	private Activity openLink(String link) throws Exception {
		Robolectric.buildActivity(APPWebActivity.class, new Intent(host.app, APPWebActivity.class)
				.putExtra("link", "zlzs://specified_action?com.ts.zlzs=" + link)).setup();
		Intent next = host.nextActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
	}

	/** An interaction opened from a link asks /v7/drug/interactshow for its id and shows the three parts. */
	@Test
	public void interactionDetailShowsTheAnsweredParts() throws Exception {
		host.overrides.put("/zlzs/v7/drug/interactshow", "{\"code\":200,\"msg\":\"\",\"data\":{\"firstHeading\":\"华法林 + 阿司匹林\","
				+ "\"firstContent\":\"出血风险增加\",\"secondContent\":\"抑制血小板聚集\",\"thirdContent\":\"\"}}");
		Activity detail = openLink("com.ts.zlzs.apps.yongyao.activity.ComponentInteractDetailActivity&aid=31=String&title=华法林=String");
		settle();
		assertTrue(host.requests.toString(), host.requests.toString().contains("/zlzs/v7/drug/interactshow"));
		String shown = texts(detail);
		assertTrue(shown, shown.contains("华法林 + 阿司匹林") && shown.contains("出血风险增加") && shown.contains("抑制血小板聚集")
				&& shown.contains(detail.getString(R.string.no_related_data)));
	}
}
