/*
 * Exercises the answer screen and the reply screen of one question end to end. Users sign in and
 * post through UserAccountService, then the tests press the screens' buttons and feed back fake
 * camera or gallery results with receiveResult. The helpers build a 16x16 bitmap result, type into
 * the message field both screens share and wrap a Question in the extra the detail screen reads.
 * The tests check several things. An answer carries its picture as an <img> tag in its content,
 * and a picture goes with one answer only. Blank and refused replies are handled, loaded answers
 * show only after the UI thread runs, and either screen closes without its input.
 */
package com.evvitix.yuexin.ask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evvitix.yuexin.R;
import com.evvitix.yuexin.Ui;
import com.evvitix.yuexin.activity.AskDetailActivity;
import com.evvitix.yuexin.activity.AskReplyActivity;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;
import com.evvitix.yuexin.model.ReplyComment;
import com.evvitix.yuexin.service.UserAccountService;

/** A question's answers and the comments on an answer (问问). */
@RunWith(RobolectricTestRunner.class)
public class AskDetailActivityTest {

	/** What the camera or a cropping gallery hands back: the picture itself. */
	static Intent picture() {
		// The bitmap travels under the "data" extra; its size and colour play no part in the
		// checks.
		return new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
	}

	static void type(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.edtMessage)).setText(text);
	}

	static Intent detail(Question question) {
		return new Intent().putExtra("question", question);
	}

	@Test
	public void anAnswerWithAPhotoThenAReplyToIt() throws Exception {
		long asker = Ui.signIn(AskActivityTest.name("a"), "pw", true, "73", "-33").get_uid();
		UserAccountService.addQuestion(asker, 0, "哪里修车?", "73", "-33", "", "");
		Question question = UserAccountService.getQuestions(asker, 0, 1, 10, "73", "-33", 2, "").get(0);

		// The answerer signs in at 73.1,-33.1, so the answer's X can be checked against his own
		// position rather than the asker's.
		Ui.signIn(AskActivityTest.name("b"), "pw", true, "73.1", "-33.1");
		AskDetailActivity detail = Ui.start(AskDetailActivity.class, detail(question));
		detail.findViewById(R.id.btCamera).performClick();
		Intent camera = shadowOf(detail).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Hands the fake picture back as the result of that very capture intent, as if the camera
		// had returned.
		shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, picture());
		type(detail, "路口那家");
		detail.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// A sent answer clears the input, so a second tap cannot send the same text again.
		assertEquals("", ((EditText) detail.findViewById(R.id.edtMessage)).getText().toString());
		ExpandableListView list = (ExpandableListView) detail.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		QuestionReply answer = (QuestionReply) adapter.getGroup(0);
		// The picture is appended to the content as an <img> tag, while the row view shows only
		// the text and makes the photo view visible.
		assertTrue(answer.getContent().startsWith("路口那家<img src='$img_root"));
		assertEquals(73.1, answer.getX(), 1e-9);
		View row = adapter.getGroupView(0, false, null, list);
		assertEquals("the text without the <img>", "路口那家", ((TextView) row.findViewById(R.id.txtTitle))
				.getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.imgPhoto).getVisibility());

		// a long press on the answer, "reply": the reply screen for that answer
		list.showContextMenuForChild(list.getChildAt(0));
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
		Intent toReply = shadowOf(detail).getNextStartedActivity();
		assertEquals(AskReplyActivity.class.getName(), toReply.getComponent().getClassName());
		// The reply screen learns the answer from its RID under "replyid"; the 0 default fails the
		// check if the extra is missing.
		assertEquals(answer.getRID(), toReply.getLongExtra("replyid", 0));

		// A third user writes the comment, so asker, answerer and commenter are all different
		// people.
		Ui.signIn(AskActivityTest.name("c"), "pw", true, "73", "-33");
		AskReplyActivity reply = Ui.start(AskReplyActivity.class, toReply);
		reply.findViewById(R.id.btPhotos).performClick();
		Intent gallery = shadowOf(reply).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(reply).receiveResult(gallery, Activity.RESULT_OK, picture());
		assertEquals(View.VISIBLE, reply.findViewById(R.id.imgPhoto).getVisibility());
		type(reply, "谢谢推荐");
		reply.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		// A sent comment finishes the screen with RESULT_OK, the result handed back to the detail
		// screen below.
		assertTrue(reply.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reply).getResultCode());

		// Passing that result to the detail screen makes it reload, which is how the comment
		// becomes the answer's only child.
		shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, null);
		Ui.settle();
		assertEquals(1, adapter.getChildrenCount(0));
		ReplyComment comment = (ReplyComment) adapter.getChild(0, 0);
		assertTrue(comment.getContent().startsWith("谢谢推荐<img src='$img_root"));
		list.expandGroup(0);
		// Once the group is expanded the flat list has two rows.
		assertEquals("the answer and its comment", 2, list.getAdapter().getCount());
	}

	@Test
	public void thePhotoGoesOnlyWithTheAnswerItWasTakenFor() throws Exception {
		long asker = Ui.signIn(AskActivityTest.name("g"), "pw", true, "77", "-37").get_uid();
		UserAccountService.addQuestion(asker, 0, "问题", "77", "-37", "", "");
		Question question = UserAccountService.getQuestions(asker, 0, 1, 10, "77", "-37", 2, "").get(0);

		Ui.signIn(AskActivityTest.name("h"), "pw", true, "77", "-37");
		AskDetailActivity detail = Ui.start(AskDetailActivity.class, detail(question));
		detail.findViewById(R.id.btCamera).performClick();
		// Only the first answer is sent with the picture; the second, typed after it, must go
		// without one.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, picture());
		type(detail, "有图");
		detail.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		type(detail, "没图");
		detail.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		ExpandableListAdapter adapter = ((ExpandableListView) detail.findViewById(R.id.list)).getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		for (int i = 0; i < 2; i++) {
			String content = ((QuestionReply) adapter.getGroup(i)).getContent();
			// For each answer, starting with 有图 must match containing <img>, so a picture left
			// over for the second answer fails the check.
			assertEquals(content, content.startsWith("有图"), content.contains("<img"));
		}
	}

	@Test
	public void blankRepliesAreNotSentAndRefusedOnesAreToldAndKept() throws Exception {
		long asker = Ui.signIn(AskActivityTest.name("d"), "pw", true, "74", "-34").get_uid();
		UserAccountService.addQuestion(asker, 0, "问题", "74", "-34", "", "");
		Question gone = UserAccountService.getQuestions(asker, 0, 1, 10, "74", "-34", 2, "").get(0);
		// A TID that no question has, so the server refuses the reply.
		gone.setTID(99999999);

		AskDetailActivity detail = Ui.start(AskDetailActivity.class, detail(gone));
		type(detail, "  ");
		detail.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		// A blank message shows no toast at all, which shows nothing was sent.
		assertEquals(0, shadowOf(detail.getApplication()).getShownToasts().size());
		type(detail, "还在吗");
		detail.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals("该问题已不存在", ShadowToast.getTextOfLatestToast());
		// A refused reply keeps the typed text so it is not lost.
		assertEquals("还在吗", ((EditText) detail.findViewById(R.id.edtMessage)).getText().toString());

		// The same refusal on the reply screen, with a reply id that no answer has.
		AskReplyActivity reply = Ui.start(AskReplyActivity.class, new Intent().putExtra("replyid", 99999999L));
		type(reply, "  ");
		reply.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		// Toast counts add up across both screens: the one from the detail screen, then none for
		// the blank comment and one for the refused one.
		assertEquals(1, shadowOf(detail.getApplication()).getShownToasts().size());
		type(reply, "回复");
		reply.findViewById(R.id.btSubmit).performClick();
		Ui.settle();
		assertEquals(2, shadowOf(detail.getApplication()).getShownToasts().size());
		assertEquals("该问题已不存在", ShadowToast.getTextOfLatestToast());
		// A refused comment leaves the screen open.
		assertFalse(reply.isFinishing());
	}

	/** The loaded answers reach the list on the UI thread: when the loading thread has ended, it is still empty. */
	@Test
	public void loadedAnswersReachTheListOnTheUiThread() throws Exception {
		long asker = Ui.signIn(AskActivityTest.name("f"), "pw", true, "76", "-36").get_uid();
		UserAccountService.addQuestion(asker, 0, "问题", "76", "-36", "", "");
		Question question = UserAccountService.getQuestions(asker, 0, 1, 10, "76", "-36", 2, "").get(0);
		UserAccountService.getReplyQuestionResult(asker, question.getTID(), "答案", "76", "-36", "", "");
		// Only created, not resumed, so the adapter can be read both before and after the UI
		// thread is let run.
		AskDetailActivity detail = Robolectric.buildActivity(AskDetailActivity.class, detail(question)).create().get();
		ExpandableListAdapter adapter = ((ExpandableListView) detail.findViewById(R.id.list)).getExpandableListAdapter();
		Ui.loaded();
		assertEquals(0, adapter.getGroupCount());
		Ui.settle();
		assertEquals(1, adapter.getGroupCount());
	}

	@Test
	public void withoutTheirQuestionOrAnswerTheScreensClose() throws Exception {
		Ui.signIn(AskActivityTest.name("e"), "pw", true, "75", "-35");
		// The reply screen, started with no intent, accounts for one of the two toasts counted
		// below; the detail screen's toast is the latest.
		Ui.start(AskReplyActivity.class, null);
		AskDetailActivity detail = Ui.start(AskDetailActivity.class, new Intent());
		assertTrue(detail.isFinishing());
		assertEquals(2, shadowOf(detail.getApplication()).getShownToasts().size());
		assertEquals("问题不存在或加载失败", ShadowToast.getTextOfLatestToast());
	}
}
