/*
 * Drives the forum screens under Robolectric against the test server that AppTest provides. Each
 * test builds an activity, waits for its list to fill, clicks views, pops the intent the click
 * started and builds the next screen from it. It then checks both the texts on screen and the rows
 * in the server's tables. A user is logged in with loginAs, or logged out by saving an empty
 * UserInfoModel, which sends guarded actions to LoginActivity. Join and favourite are clicked
 * twice so that the seed is back as it was, while posting, reporting and the last favourite only
 * add rows.
 */
package cn.com.valnolia.coaldriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.valnolia.coaldriver.AppTest;
import cn.com.valnolia.coaldriver.R;
import cn.com.valnolia.coaldriver.model.CircleForumModel;
import cn.com.valnolia.coaldriver.model.UserInfoModel;
import cn.com.valnolia.coaldriver.utils.AgentUtils;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Discover hub and forum: circles, a thread, posting, favourite threads. */
public class ForumTest extends AppTest {

	/**
	 * The screen reads its thread from a CircleForumModel under "transfer_key", and only the tid
	 * is set here, so every other field shown is loaded by the screen itself. myFavouriteThreads
	 * checks that the favourites list opens threads with the same extra.
	 */
	private CirclePostInfoActivity openThread(String tid) {
		CircleForumModel m = new CircleForumModel();
		m.setTid(tid);
		return Robolectric.buildActivity(CirclePostInfoActivity.class,
				new Intent(context(), CirclePostInfoActivity.class).putExtra("transfer_key", m)).setup().get();
	}

	/**
	 * Circle lists are keyed by fid as a string, the same "fid" extra the circle overview puts on
	 * its intent (asserted as "2" below).
	 */
	private CircleForumListActivity openCircle(String fid) {
		return Robolectric.buildActivity(CircleForumListActivity.class,
				new Intent(context(), CircleForumListActivity.class).putExtra("fid", fid)).setup().get();
	}

	// ------------------------------------------------------------------ circles

	@Test
	public void browseCirclesJoinAndLeave() {
		// The user id is kept to look up this user's membership rows on the server after joining
		// and leaving.
		String uid = loginAs("13800000002").getUserId();
		DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
		discover.findViewById(R.id.discover_llyt_circle).performClick();
		// Clicks under Robolectric only record the intent, so each next screen is built by hand
		// from getNextStartedActivity, which also removes that intent from the queue.
		CircleForumActivity forum = Robolectric.buildActivity(CircleForumActivity.class,
				shadowOf(discover).getNextStartedActivity()).setup().get();
		ListView circles = forum.findViewById(R.id.circle_forum_lst);
		// The list fills asynchronously from the server, so a wait is needed before reading rows.
		// Waiting for more than one child ensures the list has moved past a single row.
		waitFor(() -> circles.getChildCount() > 1);
		// shownTexts joins a row's texts with newlines, here the circle name, its tagline and the
		// posts label.
		assertTrue(shownTexts(circles).contains("司机之家\n卡友交流、路况分享\n帖子"));

		rowWith(circles, "煤炭行情").performClick();
		Intent open = shadowOf(forum).getNextStartedActivity();
		assertEquals("2", open.getStringExtra("fid"));
		CircleForumListActivity circle = Robolectric.buildActivity(CircleForumListActivity.class, open).setup().get();
		ListView threads = circle.findViewById(R.id.circle_forum_list_lst_circle);
		waitFor(() -> threads.getChildCount() > 0);
		assertEquals("煤炭行情", text(circle, R.id.circle_forum_list_txt_title));
		// The count is compared with the server's thread rows for fid 2 rather than a fixed
		// number, so seeding more threads does not break this check.
		assertEquals(String.valueOf(rows("thread", "fid", "2").size()), text(circle, R.id.circle_forum_list_txt_thread));
		assertTrue(shownTexts(threads).contains("五月动力煤价格走势\n李老板"));
		assertEquals("加入", text(circle, R.id.circle_forum_list_txt_join));
		// The member count is read before joining so the +1 and the later restore are checked
		// relative to the seed.
		int members = Integer.parseInt(text(circle, R.id.circle_forum_list_txt_joinds));

		// The same button both joins and leaves. Its label and the member count must change
		// together with the forum_member row.
		circle.findViewById(R.id.circle_forum_list_llyt_join).performClick();
		assertEquals("加入成功", waitForToast());
		assertEquals("已加入", text(circle, R.id.circle_forum_list_txt_join));
		assertEquals(String.valueOf(members + 1), text(circle, R.id.circle_forum_list_txt_joinds));
		assertEquals(1, rows("forum_member", "fid", "2", "user_id", uid).size());

		// My circles on the still-open overview reloads its list with only the joined circles, so
		// the unjoined 司机之家 must disappear.
		forum.findViewById(R.id.circle_forum_llyt_my).performClick();
		waitFor(() -> circles.getChildCount() > 0 && shownTexts(circles).contains("煤炭行情"));
		assertFalse(shownTexts(circles).contains("司机之家"));

		// Leaving again puts the membership table back as seeded, so later tests do not see this
		// user in circle 2.
		circle.findViewById(R.id.circle_forum_list_llyt_join).performClick();
		assertEquals("取消加入成功", waitForToast());
		assertEquals("加入", text(circle, R.id.circle_forum_list_txt_join));
		assertEquals(String.valueOf(members), text(circle, R.id.circle_forum_list_txt_joinds));
		assertTrue(rows("forum_member", "fid", "2", "user_id", uid).isEmpty());

		// 只看图片: only threads with a picture stay, each marked with the picture icon
		CircleForumListActivity drivers = openCircle("1");
		ListView driverThreads = drivers.findViewById(R.id.circle_forum_list_lst_circle);
		waitFor(() -> shownTexts(driverThreads).contains("曹妃甸港今天排队情况"));
		// each thread row carries its own author's photo
		String photo = ((CircleForumModel) driverThreads.getAdapter().getItem(rowOf(driverThreads, "曹妃甸港今天排队情况"))).getUserPhoto();
		assertTrue(photo, photo.endsWith("/" + user("13800000001").get("user_pic")));
		// A thread whose author has no picture yields null, not a bare host URL.
		assertNull(((CircleForumModel) driverThreads.getAdapter().getItem(rowOf(driverThreads, "左云到唐山走哪条路好"))).getUserPhoto());
		drivers.findViewById(R.id.title_bar_btn_look).performClick();
		// Item index 2 of the filter dialog is the picture-only choice, which the title text
		// checked next confirms.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("只看图片", text(drivers, R.id.title_bar_txt_look));
		// The thread without a picture dropping out shows that the reload has finished before the
		// icons are checked.
		waitFor(() -> !shownTexts(driverThreads).contains("曹妃甸港今天排队情况"));
		// Only the rows currently laid out are children of the ListView, so this checks the
		// visible rows rather than the whole adapter.
		for (int i = 0; i < driverThreads.getChildCount(); i++) {
			assertEquals(View.VISIBLE, driverThreads.getChildAt(i).findViewById(R.id.item_circle_forum_list_img_picture).getVisibility());
		}
	}

	@Test
	public void myCirclesNeedLogin() {
		// An empty UserInfoModel replaces the saved login, so the screen acts for an anonymous
		// user.
		AgentUtils.saveUserInfo(context(), new UserInfoModel());
		CircleForumActivity forum = Robolectric.buildActivity(CircleForumActivity.class).setup().get();
		forum.findViewById(R.id.circle_forum_llyt_my).performClick();
		Intent login = shadowOf(forum).getNextStartedActivity();
		// The login screen is opened with the caller's class name as the intent action, the same
		// pattern used by every guarded action in these tests.
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CircleForumActivity.class.getName(), login.getAction());
	}

	// ------------------------------------------------------------------ a thread

	@Test
	public void readThreadFavouriteShareReportAndViewPicture() {
		String uid = loginAs("13800000001").getUserId();
		CircleForumListActivity circle = openCircle("2");
		ListView threads = circle.findViewById(R.id.circle_forum_list_lst_circle);
		waitFor(() -> threads.getChildCount() > 0);
		rowWith(threads, "五月动力煤价格走势").performClick();
		CirclePostInfoActivity thread = Robolectric.buildActivity(CirclePostInfoActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		ListView posts = thread.findViewById(R.id.circle_post_info_lst_circle);
		waitFor(() -> posts.getChildCount() > 0);
		// rowWith finds the list row showing this text. The first post is used both for its header
		// and for its report and picture views.
		View first = rowWith(posts, "五月坑口价格整体平稳，块煤略涨。");
		assertTrue(shownTexts(first).startsWith("李老板\n2025-05-31 10:00:00"));

		// Favouriting is a toggle on one button. The opened thread has tid 3 in the seed, so the
		// favorite row appears and then vanishes.
		thread.findViewById(R.id.circle_post_info_llyt_save).performClick();
		assertEquals("收藏成功", waitForToast());
		assertEquals(1, rows("favorite", "tid", "3", "user_id", uid).size());
		thread.findViewById(R.id.circle_post_info_llyt_save).performClick();
		assertEquals("取消收藏", waitForToast());
		assertTrue(rows("favorite", "tid", "3", "user_id", uid).isEmpty());

		thread.findViewById(R.id.circle_post_info_llyt_share).performClick();
		// Sharing starts no activity, so the pending queue stays empty.
		assertNull(shadowOf(thread).getNextStartedActivity());

		first.findViewById(R.id.item_circle_post_info_llyt_report_post).performClick();
		assertTrue(dialogTexts().contains("是否举报"));
		// Reports are never removed, so the count is read first and the check is +1 rather than an
		// absolute number.
		int reports = rows("report", "pid", "4", "user_id", uid).size();
		clickDialogButton("确定");
		assertEquals("举报成功", waitForToast());
		assertEquals(reports + 1, rows("report", "pid", "4", "user_id", uid).size());

		View picture = first.findViewById(R.id.item_circle_post_info_img_attachment);
		assertEquals(View.VISIBLE, picture.getVisibility());
		picture.performClick();
		Intent big = shadowOf(thread).getNextStartedActivity();
		// The picture extra is a full URL whose path ends at the seeded upload for thread 3.
		assertTrue(big.getStringExtra("photo").endsWith("/uploads/seed/thread3.png"));
		CirclePostInfoImageActivity viewer = Robolectric.buildActivity(CirclePostInfoImageActivity.class, big).setup().get();
		ImageView image = viewer.findViewById(R.id.circle_post_info_image_big_img);
		// The viewer loads the image asynchronously, so the drawable is awaited before tapping it.
		waitFor(() -> image.getDrawable() != null);
		image.performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void threadActionsNeedLogin() {
		AgentUtils.saveUserInfo(context(), new UserInfoModel());
		CirclePostInfoActivity thread = openThread("1");
		ListView posts = thread.findViewById(R.id.circle_post_info_lst_circle);
		waitFor(() -> posts.getChildCount() > 0);
		thread.findViewById(R.id.circle_post_info_llyt_save).performClick();
		Intent login = shadowOf(thread).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(CirclePostInfoActivity.class.getName(), login.getAction());
	}

	@Test
	public void goneThreadSaysSoAndCloses() {
		// No thread with tid 99999 exists in the seed, so the screen shows the not-found dialog
		// and closes when it is confirmed.
		CirclePostInfoActivity thread = openThread("99999");
		waitFor(() -> dialogTexts().contains("没有查询到此话题"));
		clickDialogButton("确定");
		assertTrue(thread.isFinishing());
	}

	// ------------------------------------------------------------------ posting

	@Test
	public void postThreadWithPictureThenReply() throws Exception {
		String uid = loginAs("13800000002").getUserId();
		CircleForumListActivity circle = openCircle("2");
		ListView threads = circle.findViewById(R.id.circle_forum_list_lst_circle);
		waitFor(() -> threads.getChildCount() > 0);

		circle.findViewById(R.id.circle_forum_list_btn_commit).performClick();
		// This intent is kept so the new thread's result can be delivered back to the circle list
		// later.
		Intent newThread = shadowOf(circle).getNextStartedActivity();
		CircleNewThreadActivity write = Robolectric.buildActivity(CircleNewThreadActivity.class, newThread).setup().get();
		write.findViewById(R.id.circle_new_thread_img_pic).performClick();
		Intent pick = shadowOf(write).getNextStartedActivity();
		// The picker is matched by class name, since the test only needs to know which screen was
		// asked for.
		assertEquals("cn.com.valnolia.coaldriver.widget.imagecompress.PhotoPickActivity", pick.getComponent().getClassName());
		// The pick result is simulated by handing back the path from picture() under
		// "mCurrentPhotoPath", which makes the preview visible.
		shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mCurrentPhotoPath", picture()));
		assertEquals(View.VISIBLE, write.findViewById(R.id.circle_new_thread_img_photo).getVisibility());
		type(write, R.id.circle_new_thread_edt_content, "港口今天不排队\n大家抓紧");
		write.findViewById(R.id.circle_new_thread_btn_commit).performClick();
		assertEquals("发布成功", waitForToast());
		assertTrue(write.isFinishing());

		// The subject is looked up as the first line of the typed content, so only a single-line
		// subject row is expected.
		Map<String, String> t = rows("thread", "fid", "2", "uid", uid, "subject", "港口今天不排队").get(0);
		Map<String, String> p = rows("post", "tid", t.get("tid")).get(0);
		assertEquals("港口今天不排队\n大家抓紧", p.get("message"));
		// The attachment is stored as a server-relative path under uploads/, not as the local file
		// path.
		assertTrue(p.get("attachment").startsWith("uploads/"));
		assertEquals("30", p.get("width"));

		// Robolectric never returns results on its own, so the writer's result code and intent are
		// passed to the circle list, which then reloads.
		shadowOf(circle).receiveResult(newThread, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
		waitFor(() -> shownTexts(threads).contains("港口今天不排队"));
		View row = rowWith(threads, "港口今天不排队");
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_circle_forum_list_img_picture).getVisibility());

		row.performClick();
		CirclePostInfoActivity thread = Robolectric.buildActivity(CirclePostInfoActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		ListView posts = thread.findViewById(R.id.circle_post_info_lst_circle);
		waitFor(() -> posts.getChildCount() > 0);
		thread.findViewById(R.id.circle_post_info_llyt_talk).performClick();
		Intent replyIntent = shadowOf(thread).getNextStartedActivity();
		assertEquals(t.get("tid"), replyIntent.getStringExtra("tid"));
		CircleSaveReplyActivity reply = Robolectric.buildActivity(CircleSaveReplyActivity.class, replyIntent).setup().get();
		type(reply, R.id.circle_save_reply_edt_content, "收到，谢谢");
		reply.findViewById(R.id.circle_save_reply_btn_commit).performClick();
		assertEquals("回复成功", waitForToast());
		assertTrue(reply.isFinishing());
		Map<String, String> r = rows("post", "tid", t.get("tid"), "message", "收到，谢谢").get(0);
		// A reply sent without a picture stores an empty attachment rather than leaving the field
		// absent.
		assertEquals("", r.get("attachment"));
		assertEquals("1", t.get("replies"));

		// The reply's result is passed to the thread screen so its post list reloads and shows the
		// new reply.
		shadowOf(thread).receiveResult(replyIntent, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		waitFor(() -> shownTexts(posts).contains("收到，谢谢"));
	}

	@Test
	public void emptyPostSaysFillIn() {
		loginAs("13800000002");
		CircleNewThreadActivity write = Robolectric.buildActivity(CircleNewThreadActivity.class,
				new Intent(context(), CircleNewThreadActivity.class).putExtra("fid", "1")).setup().get();
		int threads = server.table("thread").size();
		write.findViewById(R.id.circle_new_thread_btn_commit).performClick();
		// Validation happens before any request, so the toast is already there without waiting and
		// no thread row is added.
		assertEquals("请填写内容", latestToast());
		assertEquals(threads, server.table("thread").size());
	}

	@Test
	public void backWithDraftAsksFirst() {
		loginAs("13800000002");
		CircleSaveReplyActivity reply = Robolectric.buildActivity(CircleSaveReplyActivity.class,
				new Intent(context(), CircleSaveReplyActivity.class).putExtra("tid", "1")).setup().get();
		type(reply, R.id.circle_save_reply_edt_content, "写了一半");
		reply.findViewById(R.id.title_bar_btn_left).performClick();
		// Leaving with a draft must not finish until the discard dialog is confirmed.
		assertFalse(reply.isFinishing());
		assertTrue(dialogTexts().contains("是否放弃当前内容"));
		clickDialogButton("确定");
		assertTrue(reply.isFinishing());
	}

	// ------------------------------------------------------------------ favourite threads

	@Test
	public void myFavouriteThreads() {
		loginAs("13800000002");
		CirclePostInfoActivity thread = openThread("1");
		ListView posts = thread.findViewById(R.id.circle_post_info_lst_circle);
		waitFor(() -> posts.getChildCount() > 0);
		// The favourite is left in place, so the favourites list has at least thread 1 to show.
		thread.findViewById(R.id.circle_post_info_llyt_save).performClick();
		assertEquals("收藏成功", waitForToast());

		PersonalFavoritesThreadActivity favourites = Robolectric.buildActivity(PersonalFavoritesThreadActivity.class).setup().get();
		ListView list = favourites.findViewById(R.id.favorites_thread_lst_circle);
		waitFor(() -> list.getChildCount() > 0);
		View row = rowWith(list, "曹妃甸港今天排队情况");
		assertTrue(shownTexts(row).contains("张师傅"));
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_facorites_thread_list_img_good).getVisibility());
		row.performClick();
		Intent open = shadowOf(favourites).getNextStartedActivity();
		assertEquals(CirclePostInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1", ((CircleForumModel) open.getSerializableExtra("transfer_key")).getTid());
	}
}
