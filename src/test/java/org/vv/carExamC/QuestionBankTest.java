/*
 * Exercises the question-bank screens against a real database built from the bundled script. It
 * covers practice, the timed mock exam, wrong-answer review, favourites and the safety test, plus
 * how DBManager's flags persist. Every test starts from a new DBManager instance. Helpers drive
 * the UI as a user would and read results from the latest alert dialog, with Host.waitUntil
 * covering work done off the main thread.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

@RunWith(RobolectricTestRunner.class)
public class QuestionBankTest {
	/**
	 * Robolectric's application context, used for every DBManager lookup in this class.
	 */
	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void freshDatabase() throws ReflectiveOperationException {
		// Clears the singleton so this test opens its own database rather than one left from a
		// previous test's application.
		Host.freshDatabase();
	}

	private DBManager db() {
		return DBManager.getInstance(context);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String latestMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Taps option number id (1-based), as a user does. */
	private static void choose(Activity activity, int id) {
		// The id is looked up inside the option group, so ids 1..n are the same option numbers
		// that answers use.
		activity.findViewById(R.id.rdg_option).findViewById(id).performClick();
	}

	/** Taps an option and waits for the 800 ms tick or cross to close. */
	private static void answer(Activity activity, int id) {
		choose(activity, id);
		// The verification dialog is captured right away so the wait checks that dialog and not a
		// later one.
		final AlertDialog verify = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		Host.waitUntil(() -> !verify.isShowing());
	}

	@Test
	public void practiceMovesOnWhenRightRecordsWhenWrongAndKeepsItsPlace() {
		List<Exam> all = db().getAllExams();
		int count = all.size();
		Exam first = all.get(0);
		// The first question is taken to be true/false, so its answer is 1 or 2.
		int right = Integer.parseInt(first.getAnswer());
		ActivityController<PracticeTestActivity> controller = Robolectric.buildActivity(PracticeTestActivity.class).setup();
		PracticeTestActivity activity = controller.get();
		assertEquals("1/" + count, text(activity, R.id.btn_skip));

		// 3 - right picks the other option: 1 gives 2 and 2 gives 1. A wrong answer keeps the
		// position at 1.
		answer(activity, 3 - right);
		assertEquals("1/" + count, text(activity, R.id.btn_skip));
		// The message counts one wrong question, showing that the wrong answer was recorded.
		activity.findViewById(R.id.btn_wrong_folder).performClick();
		assertEquals("一共答错 1 道题，可以在错误重现栏目中查看", latestMessage());

		answer(activity, right);
		assertEquals("2/" + count, text(activity, R.id.btn_skip));
		// Destroying and rebuilding the activity checks that the current position is saved and
		// restored.
		controller.pause().stop().destroy();
		PracticeTestActivity again = Robolectric.buildActivity(PracticeTestActivity.class).setup().get();
		assertEquals("2/" + count, text(again, R.id.btn_skip));
		// Index count - 1 is the last question, shown as count/count.
		pickInProgressDialog(again, count - 1);
		confirm();
		assertEquals(count + "/" + count, text(again, R.id.btn_skip));
		LinearLayout progress = pickInProgressDialog(again, 9);
		// Index 9 shows as 10 because the label is 1-based, and it updates before confirming.
		assertEquals("10/" + count, ((TextView) progress.getChildAt(0)).getText().toString());
		confirm();
		assertEquals("10/" + count, text(again, R.id.btn_skip));

		WrongActivity wrong = Robolectric.buildActivity(WrongActivity.class).setup().get();
		// The question first answered wrongly appears in the wrong-answer screen once its
		// background load finishes.
		Host.waitUntil(() -> text(wrong, R.id.tv_question).equals(first.getQuestion()));
	}

	/** Opens the progress dialog and drags it to question n (0-based); confirm() takes the choice. */
	private static LinearLayout pickInProgressDialog(Activity activity, int n) {
		activity.findViewById(R.id.btn_skip).performClick();
		// Child 0 is the label and child 1 the SeekBar, in the order AlertProgress adds them.
		LinearLayout progress = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		((SeekBar) progress.getChildAt(1)).setProgress(n);
		return progress;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs anything the button's handler posted to the main looper before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ActivityController<ExamActivity> startExam() {
		ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class).setup();
		// Waits for the first dialog the exam screen shows, then confirms it to start the exam.
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		return controller;
	}

	@Test
	public void examDrawsHundredQuestionsRefusesUnfinishedAndScores() {
		ExamActivity activity = startExam().get();
		assertEquals(100, activity.exams.size());
		for (int i = 0; i < 100; i++) {
			// The paper is 40 type-0 questions followed by 60 type-1 questions.
			assertEquals(i < 40 ? 0 : 1, activity.exams.get(i).getType());
		}
		assertEquals("1/100", text(activity, R.id.btn_skip));
		activity.findViewById(R.id.btn_submit).performClick();
		// Submitting while questions are still unanswered is refused with a message.
		assertEquals("你还有未完成的题目", latestMessage());

		for (int i = 0; i < 100; i++) {
			int right = Integer.parseInt(activity.exams.get(i).getAnswer());
			// The first eight questions are type 0, so right % 2 + 1 swaps 1 and 2 to answer them
			// wrongly; all others get the right option, which scores 92 of 100.
			choose(activity, i < 8 ? right % 2 + 1 : right);
			activity.findViewById(R.id.btn_next).performClick();
		}
		activity.findViewById(R.id.btn_submit).performClick();
		assertEquals("总过100道题，你答对了92道题，恭喜你，通过考试！", latestMessage());
		// The eight wrong answers are written as wrong flags in the database.
		assertEquals(8, db().wrongCount());

		// Starts at 50, inside the type-1 part, and walks forward to the first question that has a
		// description.
		int withDesc = 50;
		while (activity.exams.get(withDesc).getAnswerDesc() == null) {
			withDesc++;
		}
		activity.findViewById(R.id.btn_skip).performClick();
		// After submitting, the skip button opens the answer-card grid; tapping a cell jumps to
		// that 0-based index.
		GridView card = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		card.performItemClick(null, withDesc, withDesc);
		assertEquals((withDesc + 1) + "/100", text(activity, R.id.btn_skip));
		activity.findViewById(R.id.btn_desc).performClick();
		// The description button shows that question's description as the dialog message.
		assertEquals(activity.exams.get(withDesc).getAnswerDesc(), latestMessage());
	}

	@Test
	public void examPausesAndSubmitsItselfWhenTimeRunsOut() {
		ActivityController<ExamActivity> controller = startExam();
		ExamActivity activity = controller.get();
		// Only the first question is answered, so the timed-out paper scores 1.
		choose(activity, Integer.parseInt(activity.exams.get(0).getAnswer()));
		// Pausing and resuming the activity shows the pause dialog and stops the clock.
		controller.pause().resume();
		assertEquals("模拟考试暂停中...", latestMessage());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		// Ten idle minutes leave the clock at 45:00, which is 2700 seconds.
		assertEquals("45:00", text(activity, R.id.btn_desc));
		// Confirming the pause dialog restarts the countdown from the remaining time.
		confirm();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(44));
		// After 44 of the 45 minutes, 60 seconds remain, shown as 01:00.
		assertEquals("01:00", text(activity, R.id.btn_desc));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		// The last minute runs the clock down to zero, which submits the paper on its own.
		assertEquals("总过100道题，你答对了1道题，没有通过，需要继续努力！加油！", latestMessage());
		// Every unanswered question counts as wrong, giving 99 flags.
		assertEquals(99, db().wrongCount());
		// After scoring, the description button shows its label again instead of the clock.
		Host.waitUntil(() -> text(activity, R.id.btn_desc).equals("解释"));
	}

	@Test
	public void wrongReviewShowsRightAnswerAndDeletes() {
		// Two type-1 questions are flagged directly through DBManager before the screen opens.
		List<Exam> exams = db().getAllExamsByType(1);
		db().addWrong(exams.get(0));
		db().addWrong(exams.get(1));
		WrongActivity activity = Robolectric.buildActivity(WrongActivity.class).setup().get();
		Host.waitUntil(() -> text(activity, R.id.tv_question).equals(exams.get(0).getQuestion()));
		// Review pre-checks the right option; the checked radio id equals the 1-based answer
		// number.
		assertEquals(Integer.parseInt(exams.get(0).getAnswer()), ((RadioGroup) activity.findViewById(R.id.rdg_option)).getCheckedRadioButtonId());
		assertEquals("1/2", text(activity, R.id.btn_skip));

		// Delete clears the flag on the shown question and moves to the next one.
		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals(exams.get(1).getQuestion(), text(activity, R.id.tv_question));
		assertEquals(1, db().wrongCount());
		activity.findViewById(R.id.btn_delete).performClick();
		assertEquals(0, db().wrongCount());
		// With nothing left, delete, next and description are all disabled.
		assertFalse(activity.findViewById(R.id.btn_delete).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
		assertFalse(activity.findViewById(R.id.btn_desc).isEnabled());
	}

	@Test
	public void favouriteFromPracticeShowsAndDeletes() {
		PracticeTestActivity practice = Robolectric.buildActivity(PracticeTestActivity.class).setup().get();
		// Marks the first practice question as a favourite, then reads its text to compare with
		// the favourites screen.
		practice.findViewById(R.id.btn_favorite).performClick();
		String question = text(practice, R.id.tv_question);

		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		Host.waitUntil(() -> text(activity, R.id.tv_question).equals(question));
		activity.findViewById(R.id.btn_delete).performClick();
		assertTrue(db().getAllExamsByFavorite().isEmpty());
		// Deleting the only favourite clears the question text and disables delete.
		assertEquals("", text(activity, R.id.tv_question));
		assertFalse(activity.findViewById(R.id.btn_delete).isEnabled());
	}

	@Test
	public void safeTestGradesEveryKindAndShowsPictures() {
		SafeTestActivity activity = Robolectric.buildActivity(SafeTestActivity.class).setup().get();
		List<Exam> exams = db().getAllSafeTest();
		assertEquals("1/" + exams.size(), text(activity, R.id.btn_skip));
		// Option 2 is expected to be wrong for the first question, so the position stays at 1.
		answer(activity, 2);
		assertEquals("1/" + exams.size(), text(activity, R.id.btn_skip));
		for (int i = 0; i < 4; i++) {
			answer(activity, Integer.parseInt(exams.get(i).getAnswer()));
			assertEquals((i + 2) + "/" + exams.size(), text(activity, R.id.btn_skip));
			// After the third correct answer, the fourth question loads its picture into the web
			// view.
			if (i == 2) {
				assertEquals("http://kspic.jxedt.com/2012_wmjsb2/wm_1.jpg", shadowOf(activity.webView).getLastLoadedUrl());
			}
		}

		// The fifth question is multiple choice: children 0 to 3 are the option check boxes and
		// child 4 submits.
		LinearLayout multiple = (LinearLayout) activity.findViewById(R.id.ll_option);
		((CheckBox) multiple.getChildAt(0)).setChecked(true);
		multiple.getChildAt(4).performClick();
		// With only the first box checked the answer is wrong, and the message shows the right
		// letters.
		assertEquals("ACD", latestMessage());
		((CheckBox) multiple.getChildAt(2)).setChecked(true);
		((CheckBox) multiple.getChildAt(3)).setChecked(true);
		multiple.getChildAt(4).performClick();
		// Checking the first, third and fourth boxes answers correctly and moves on to question 6.
		Host.waitUntil(() -> text(activity, R.id.btn_skip).equals("6/" + exams.size()));
		// Setting the progress slider to index 1 jumps back to question 2.
		pickInProgressDialog(activity, 1);
		confirm();
		assertEquals("2/" + exams.size(), text(activity, R.id.btn_skip));
	}

	@Test
	public void buttonsTappedBeforeTheQuestionsLoadWaitForThem() {
		Exam exam = db().getAllExamsByType(1).get(0);
		db().addWrong(exam);
		db().addFavorite(exam);
		WrongActivity wrong;
		FavoriteActivity favorite;
		ExamActivity mock;
		// The loading threads wait for DBManager until the taps are done.
		synchronized (DBManager.class) {
			// DBManager.getInstance is static synchronized, so while this block holds the class
			// lock the screens' loading threads block on it, and every tap below happens before
			// any questions load.
			wrong = Robolectric.buildActivity(WrongActivity.class).setup().get();
			for (int id : new int[] { R.id.btn_delete, R.id.btn_desc, R.id.btn_favorite, R.id.btn_next }) {
				wrong.findViewById(id).performClick();
			}
			favorite = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
			for (int id : new int[] { R.id.btn_delete, R.id.btn_desc, R.id.btn_next }) {
				favorite.findViewById(id).performClick();
			}
			mock = Robolectric.buildActivity(ExamActivity.class).setup().get();
			for (int id : new int[] { R.id.btn_next, R.id.btn_favorite, R.id.btn_submit }) {
				mock.findViewById(id).performClick();
			}
		}
		final ExamActivity started = mock;
		// Once the lock is released, the exam loads its 100 questions and shows its start dialog.
		Host.waitUntil(() -> started.exams.size() == 100 && ShadowAlertDialog.getLatestAlertDialog() != null);
		confirm();
		assertEquals("1/100", text(mock, R.id.btn_skip));
		// The early taps leave the exam on question 1 with submit still enabled.
		assertTrue(mock.findViewById(R.id.btn_submit).isEnabled());
		assertEquals(exam.getQuestion(), text(wrong, R.id.tv_question));
		// The early delete taps removed nothing, so both flags are unchanged.
		assertEquals(1, db().wrongCount());
		assertEquals(exam.getQuestion(), text(favorite, R.id.tv_question));
		assertEquals(1, db().getAllExamsByFavorite().size());
	}

	@Test
	public void flagsFollowRowsAndSurviveClosing() throws ReflectiveOperationException {
		List<Exam> all = db().getAllExams();
		Exam first = all.get(0);
		Exam second = all.get(1);
		db().addWrong(first);
		db().addWrong(second);
		db().addFavorite(second);
		// The two flags are separate columns on the same row, so marking second as a favourite
		// does not change the wrong count.
		assertEquals(2, db().wrongCount());
		db().removeWrong(first);
		assertEquals(1, db().wrongCount());
		// closeDB followed by a cleared singleton forces a new helper on the same database file,
		// so the flags below must come from disk.
		db().closeDB();

		Host.freshDatabase();
		List<Exam> wrong = db().getAllExamsByWrong();
		assertEquals(1, wrong.size());
		assertEquals(second.getId(), wrong.get(0).getId());
		// second is now both the only wrong question and the only favourite.
		assertEquals(second.getId(), db().getAllExamsByFavorite().get(0).getId());
		db().removeFavorite(second);
		assertTrue(db().getAllExamsByFavorite().isEmpty());
	}
}
