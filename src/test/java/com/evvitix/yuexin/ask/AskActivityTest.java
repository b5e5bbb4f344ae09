/*
 * Tests the question list screen against live backend data. Each test signs in fresh users at its
 * own coordinates, posts questions through UserAccountService, then starts AskActivity and checks
 * what the list shows. The static helpers are also used by the other ask tests. shown reads
 * question contents from the adapter wrapped inside the list's header adapter, and filter taps the
 * title to open the filter dialog and press one button. loadMore clicks the footer row's button,
 * and name makes user names unlikely to clash.
 */
package com.evvitix.yuexin.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.activity.AskActivity;
import com.evvitix.yuexin.activity.AskDetailActivity;
import com.evvitix.yuexin.activity.QuestionActivity;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.service.UserAccountService;

/** The question list (问问): its filters, the keyword, opening a question, the cache. */
@RunWith(RobolectricTestRunner.class)
public class AskActivityTest {

	/** The questions the list shows, in order (the header and the load-more row left out). */
	static List<String> shown(AskActivity ask) {
		ListView list = (ListView) ask.findViewById(R.id.question);
		// The list has a header and a load-more row, so the real adapter is wrapped; its count and
		// items leave both out.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++)
			texts.add(((Question) adapter.getWrappedAdapter().getItem(i)).getContent());
		return texts;
	}

	/** Opens the filter dialog from the title and presses one of its buttons. */
	static void filter(AskActivity ask, int button) {
		ask.findViewById(R.id.NavigateTitle).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks that the title click opened the dialog, so the button press below acts on it.
		assertTrue(dialog.isShowing());
		dialog.findViewById(button).performClick();
		Ui.settle();
	}

	/** Taps the load-more button, the list's last row. */
	static void loadMore(AskActivity ask) {
		ListView list = (ListView) ask.findViewById(R.id.question);
		((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
		Ui.settle();
	}

	static String name(String prefix) {
		// The remainder keeps at most eight digits after the prefix: prefix "o" and a clock of
		// 123456789012 give "o56789012".
		return prefix + System.nanoTime() % 100000000;
	}

	@Test
	public void eachFilterShowsItsQuestionsAndAnItemOpensItsDetail() throws Exception {
		// somewhere no other test asks: the nearest questions are these
		long other = Ui.signIn(name("o"), "pw", true, "70.01", "-30.01").get_uid();
		UserAccountService.addQuestion(other, 0, "别人的问题", "70.01", "-30.01", "", "");
		long me = Ui.signIn(name("m"), "pw", true, "70", "-30").get_uid();
		UserAccountService.addQuestion(me, 0, "已经有人回答", "70", "-30", "", "");
		UserAccountService.addQuestion(me, 0, "还没人回答", "70", "-30", "", "");
		// The keyword narrows this user's questions to the one whose TID the reply needs.
		long answered = UserAccountService.getQuestions(me, 0, 1, 10, "70", "-30", 2, "已经有人回答").get(0).getTID();
		// Another user answers it, which puts it under the solved filter and leaves the other
		// question under unresolved.
		UserAccountService.getReplyQuestionResult(other, answered, "这样做", "70", "-30", "", "");

		AskActivity ask = Ui.start(AskActivity.class, null);
		assertEquals("everyone's, nearest first", "还没人回答", shown(ask).get(0));
		assertEquals("已经有人回答", shown(ask).get(1));
		assertEquals("别人的问题", shown(ask).get(2));

		filter(ask, R.id.btnSolved);
		assertEquals(List.of("已经有人回答"), shown(ask));
		filter(ask, R.id.btnUnresolved);
		assertEquals(List.of("还没人回答"), shown(ask));
		filter(ask, R.id.btnMyQuestions);
		// Only this user's two questions, in the same order as in the unfiltered list.
		assertEquals(List.of("还没人回答", "已经有人回答"), shown(ask));
		filter(ask, R.id.btnAll);
		assertEquals("别人的问题", shown(ask).get(2));

		// the list's header takes position 0: position 2 is the second question
		ListView list = (ListView) ask.findViewById(R.id.question);
		// Position 2 behind the header is the answered question, whose TID the detail intent must
		// carry.
		list.performItemClick(null, 2, 0);
		Intent detail = Ui.nextStarted();
		assertEquals(AskDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(answered, ((Question) detail.getParcelableExtra("question")).getTID());
		// btnQuestion sits in the same dialog but opens the asking screen instead of filtering.
		filter(ask, R.id.btnQuestion);
		assertEquals(QuestionActivity.class.getName(), Ui.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theKeywordFiltersTheLoadedRowsAndGoesWithTheNextRequests() throws Exception {
		long me = Ui.signIn(name("k"), "pw", true, "71", "-31").get_uid();
		UserAccountService.addQuestion(me, 0, "哪里有火锅", "71", "-31", "", "");
		UserAccountService.addQuestion(me, 0, "哪里能游泳", "71", "-31", "", "");
		AskActivity ask = Ui.start(AskActivity.class, null);
		filter(ask, R.id.btnMyQuestions);
		assertEquals(2, shown(ask).size());

		EditText keyword = (EditText) ask.findViewById(R.id.edtSearch);
		// A blank keyword goes first to check that it is ignored rather than filtering every row
		// out.
		keyword.setText(" ");
		ask.findViewById(R.id.btSearch).performClick();
		assertEquals("an empty keyword leaves the list", 2, shown(ask).size());
		keyword.setText("火锅");
		ask.findViewById(R.id.btSearch).performClick();
		assertEquals(List.of("哪里有火锅"), shown(ask));
		// the server now filters by it too
		filter(ask, R.id.btnMyQuestions);
		// A fresh first page still holds only the match, so the keyword is sent with the request
		// and not just applied to rows already loaded.
		assertEquals(List.of("哪里有火锅"), shown(ask));
	}

	@Test
	public void aSearchThenLoadMoreSkipsNoMatchingQuestion() throws Exception {
		long me = Ui.signIn(name("s"), "pw", true, "73", "-33").get_uid();
		UserAccountService.addQuestion(me, 0, "哪里有火锅", "73", "-33", "", "");
		// Eleven questions in all: the first page of ten leaves the oldest, the 火锅 one, for the
		// next page.
		for (int i = 0; i < 10; i++)
			UserAccountService.addQuestion(me, 0, "问题" + i, "73", "-33", "", "");
		AskActivity ask = Ui.start(AskActivity.class, null);
		filter(ask, R.id.btnMyQuestions);
		assertEquals("the first page: the ten newest", 10, shown(ask).size());

		((EditText) ask.findViewById(R.id.edtSearch)).setText("火锅");
		ask.findViewById(R.id.btSearch).performClick();
		Ui.settle();
		// No loaded row matches the keyword; the next page must bring the eleventh question and
		// show exactly it.
		loadMore(ask);
		assertEquals(List.of("哪里有火锅"), shown(ask));
	}

	@Test
	public void withTheNetworkOffTheListShowsTheLastPageFetched() throws Exception {
		long helper = Ui.signIn(name("h"), "pw", true, "72", "-32").get_uid();
		long me = Ui.signIn(name("c"), "pw", true, "72", "-32").get_uid();
		// A non-empty picture argument, so the cached row has a picture URL to restore.
		UserAccountService.addQuestion(me, 0, "带图的问题", "72", "-32", "", "iVBORw0KGgo=");
		long tid = UserAccountService.getQuestions(me, 0, 1, 10, "72", "-32", 2, "").get(0).getTID();
		UserAccountService.getReplyQuestionResult(helper, tid, "回答", "72", "-32", "", "");
		AskActivity online = Ui.start(AskActivity.class, null);
		filter(online, R.id.btnMyQuestions);

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the screen sees it is offline, and it stays null for the
		// rest of this test.
		shadowOf(cm).setActiveNetworkInfo(null);
		// A second instance started offline must fill its list from what the online instance
		// stored.
		AskActivity offline = Ui.start(AskActivity.class, null);
		assertEquals(List.of("带图的问题"), shown(offline));
		Question cached = (Question) ((HeaderViewListAdapter) ((ListView) offline.findViewById(R.id.question))
				.getAdapter()).getItem(1);
		assertEquals(tid, cached.getTID());
		assertNotNull(cached.getQuestionPicture().getPictureUrl());
		assertEquals("回答", cached.getQuestionReply().getContent());
		// a refresh without the network keeps the rows
		filter(offline, R.id.btnAll);
		assertEquals(List.of("带图的问题"), shown(offline));
	}
}
