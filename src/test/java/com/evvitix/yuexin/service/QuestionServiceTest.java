/*
 * Checks the question feature through UserAccountService against the Backend started once for the
 * class: asking with and without a picture, listing near a point or by the asker's solved state,
 * replying, and commenting on a reply. Each test prefixes its texts with a tag made from
 * System.nanoTime() and passes it as the last getQuestions argument, so lists are expected to hold
 * only that test's questions although both tests share one backend. texts and find read question
 * content, and texts removes any <img> markup first.
 */
package com.evvitix.yuexin.service;

import static com.evvitix.yuexin.service.EventServiceTest.PNG;
import static com.evvitix.yuexin.service.EventServiceTest.fetch;
import static com.evvitix.yuexin.service.EventServiceTest.lastMessage;
import static com.evvitix.yuexin.service.EventServiceTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evvitix.yuexin.Backend;
import com.evvitix.yuexin.model.Question;
import com.evvitix.yuexin.model.QuestionReply;

/** Questions (问问) through UserAccountService. */
@RunWith(RobolectricTestRunner.class)
public class QuestionServiceTest {
	/**
	 * Runs once before either test, so both tests see each other's data; the per-test tags keep
	 * their lists apart.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	static List<String> texts(List<Question> questions) {
		List<String> texts = new ArrayList<String>();
		for (Question q : questions)
			texts.add(q.getContent().replaceAll("<img[^>]*>", ""));
		return texts;
	}

	/**
	 * Matches on a prefix and returns the first hit in list order, or null when nothing matches.
	 */
	static Question find(List<Question> questions, String text) {
		for (Question q : questions)
			if (q.getContent().startsWith(text))
				return q;
		return null;
	}

	@Test
	public void askedWithAPictureAndListedNearMe() throws Exception {
		long me = user("提问者", "87.6", "43.8");
		String tag = "q" + System.nanoTime();
		assertEquals(1, UserAccountService.addQuestion(me, 0, tag + " 远处", "80.0", "40.0", "", ""));
		assertEquals(1, UserAccountService.addQuestion(me, 0, tag + " 哪里好吃?", "87.6", "43.8", "", PNG));
		// A blank text is expected to be refused with 0.
		assertEquals(0, UserAccountService.addQuestion(me, 0, " ", "87.6", "43.8", "", ""));

		// The question asked at the query point is expected first, although it was asked second,
		// ahead of the one asked from 80.0, 40.0.
		List<Question> near = UserAccountService.getQuestions(0, 0, 1, 10, "87.6", "43.8", -1, tag);
		assertEquals(tag + " 哪里好吃?", texts(near).get(0));
		assertEquals(tag + " 远处", texts(near).get(1));
		Question q = near.get(0);
		assertEquals(me, q.getT_UID());
		assertEquals("提问者", q.getUserAccount().getDiminutive());
		String file = q.getQuestionPicture().getPictureUrl();
		// The question's own text carries no <img> tag; its picture comes back separately as a
		// QuestionPicture.
		assertEquals(tag + " 哪里好吃?", q.getContent());
		assertEquals(8, fetch("/question/" + file).length);
	}

	@Test
	public void myQuestionsBySolvedStateRepliesAndComments() throws Exception {
		long me = user("我", "120", "30"), helper = user("热心人", "120", "30");
		String tag = "s" + System.nanoTime();
		UserAccountService.addQuestion(me, 0, tag + " 一", "120", "30", "", "");
		UserAccountService.addQuestion(me, 0, tag + " 二", "120", "30", "", "");
		UserAccountService.addQuestion(helper, 0, tag + " 别人的", "120", "30", "", "");
		// With the asker's uid and 2, both of the asker's tagged questions are listed and the
		// helper's question is not.
		assertEquals(2, UserAccountService.getQuestions(me, 0, 1, 10, "120", "30", 2, tag).size());
		Question one = find(UserAccountService.getQuestions(me, 0, 1, 10, "120", "30", 2, tag), tag + " 一");
		assertFalse(one.getIsSolve());

		assertEquals(-1, UserAccountService.getReplyQuestionResult(helper, 99999999, "?", "0", "0", "", ""));
		assertEquals(1, UserAccountService.getReplyQuestionResult(helper, one.getTID(), "去夜市", "120.1", "30.1", "",
				PNG));
		assertEquals("热心人", lastMessage(me, 41).getString("UserName"));
		// After one reply, the question is listed under 1 (solved) with a comment count of 1.
		List<Question> solved = UserAccountService.getQuestions(me, 0, 1, 10, "120", "30", 1, tag);
		assertEquals(1, solved.size());
		assertEquals(1, solved.get(0).getCommCount());
		// Unlike the question, the reply has its picture inlined into its content as an <img> tag
		// after the text.
		assertTrue(solved.get(0).getQuestionReply().getContent().startsWith("去夜市<img src='$img_root"));
		// 0 lists the unsolved questions, which leaves only 二.
		assertEquals(tag + " 二", UserAccountService.getQuestions(me, 0, 1, 10, "120", "30", 0, tag).get(0)
				.getContent());
		assertEquals(1, UserAccountService.getQuestions(me, 0, 1, 10, "120", "30", 0, tag).size());

		QuestionReply reply = UserAccountService.getQuestionReplies(one.getTID()).get(0);
		assertEquals(helper, reply.getUserAccount().get_uid());
		assertEquals(120.1, reply.getX(), 1e-9);
		// Either null or an empty list counts as having no comments yet.
		assertTrue(reply.getReplyComments() == null || reply.getReplyComments().isEmpty());
		assertEquals(-1, UserAccountService.getReplyContentResult(me, 99999999, "谢谢", ""));
		assertEquals(1, UserAccountService.getReplyContentResult(me, reply.getRID(), "谢谢", ""));
		// The reply is read again, because the copy read earlier is not expected to show the new
		// comment.
		reply = UserAccountService.getQuestionReplies(one.getTID()).get(0);
		assertEquals("谢谢", reply.getReplyComments().get(0).getContent());
		assertEquals(me, reply.getReplyComments().get(0).getUserAccount().get_uid());
		assertEquals("我", lastMessage(helper, 42).getString("UserName"));
	}
}
