package com.lormelia.motiereader.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lormelia.android.utils.SPUtil;
import com.lormelia.motiereader.bean.BaseDataBean;
import com.lormelia.motiereader.bean.BaseListDataBean;
import com.lormelia.motiereader.bean.BookBean;
import com.lormelia.motiereader.bean.ChapterBean;
import com.lormelia.motiereader.bean.FestivalArray;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * The local bookshelf and the book caches under the storage root (external storage when present,
 * otherwise the data directory):
 * <ul>
 * <li>/LormeliaReader/book/MyBook/booklist: the shelf, Gson of ArrayList&lt;BookBean&gt;;</li>
 * <li>/LormeliaReader/data/cache/mybook_top/: the recently opened books (MyBookDel reads it too);</li>
 * <li>/LormeliaReader/data/cache/FestivalArray/: the last festival gifts;</li>
 * <li>/LormeliaReader/book/&lt;bookId&gt;/chapter: the raw directory JSON of a book.</li>
 * </ul>
 * A shelf is rebuilt by readCacheBooklist, then addBook for each book in order, then saveBooks.
 */
public class BookFileUtils {

	private static final String BOOKLIST_FILE = "/LormeliaReader/book/MyBook/booklist";
	private static final String TOP_FILE = "/LormeliaReader/data/cache/mybook_top/";
	private static final String FESTIVAL_FILE = "/LormeliaReader/data/cache/FestivalArray/";
	/** Most books kept in the recently read strip. */
	private static final int TOP_MAX = 3;

	/** The shelf being rebuilt by addBook, in shelf order; saveBooks() writes it. */
	public static ArrayList<BookBean> bookList = new ArrayList<BookBean>();

	private static String root() {
		File dir = FileUtil.isHaveSDCard() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
		return dir.getPath();
	}

	private static ArrayList<BookBean> readList(String relPath) {
		String json = FileUtil.readFileString(root() + relPath);
		Type type = new TypeToken<ArrayList<BookBean>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/**
	 * Writes json to relPath under the storage root, e.g. "/LormeliaReader/book/MyBook/recommendBookList".
	 */
	public static void saveJson(String json, String relPath) {
		FileUtil.writeFile(new File(root() + relPath).getPath(), json);
	}

	/**
	 * The cached shelf, or null when none was saved yet. Also starts a new bookList for addBook.
	 */
	public static ArrayList<BookBean> readCacheBooklist() {
		bookList = new ArrayList<BookBean>();
		return readList(BOOKLIST_FILE);
	}

	/** Appends a book to the shelf being rebuilt. */
	public static void addBook(BookBean b) {
		bookList.add(b);
	}

	/** Saves the shelf rebuilt by addBook. */
	public static void saveBooks() {
		saveBooks(bookList);
	}

	/** Saves books as the whole shelf. */
	public static void saveBooks(ArrayList<BookBean> books) {
		saveJson(new Gson().toJson(books), BOOKLIST_FILE);
	}

	/**
	 * Puts a book at the head of the saved shelf (an older entry of the same id is dropped). Its
	 * sort becomes one below the smallest numeric sort on the shelf, so getBeanComparator keeps it
	 * first.
	 */
	public static void addFirstBook(BookBean book) {
		ArrayList<BookBean> books = readList(BOOKLIST_FILE);
		if (books == null) {
			books = new ArrayList<BookBean>();
		}
		int sort = 1;
		for (int i = books.size() - 1; i >= 0; i--) {
			BookBean b = books.get(i);
			if (book.getId().equals(b.getId())) {
				books.remove(i);
			} else if (b.getSort() != null && b.getSort().matches("-?\\d+")) {
				sort = Math.min(sort, Integer.valueOf(b.getSort()) - 1);
			}
		}
		book.setSort(sort + "");
		books.add(0, book);
		saveBooks(books);
	}

	/** Whether the saved shelf holds the book. */
	public static boolean isExistsInBooks(String bookId) {
		ArrayList<BookBean> books = readList(BOOKLIST_FILE);
		for (int i = 0; books != null && i < books.size(); i++) {
			if (bookId.equals(books.get(i).getId())) {
				return true;
			}
		}
		return false;
	}

	/** Removes the book from the shown shelf books and saves them as the shelf. */
	public static void delLocalBookById(String bookId, ArrayList<BookBean> books) {
		for (int i = books.size() - 1; i >= 0; i--) {
			if (bookId.equals(books.get(i).getId())) {
				books.remove(i);
			}
		}
		saveBooks(books);
	}

	/** Removes the books from the shown shelf books and saves them as the shelf. */
	public static void delLocalBookByIds(ArrayList<String> bookIds, ArrayList<BookBean> books) {
		for (int i = books.size() - 1; i >= 0; i--) {
			if (bookIds.contains(books.get(i).getId())) {
				books.remove(i);
			}
		}
		saveBooks(books);
	}

	/** The recently opened books, newest first, or null when none were saved. */
	public static ArrayList<BookBean> readTopBooks() {
		return readList(TOP_FILE);
	}

	/** Moves the book to the head of topBooks, keeps at most TOP_MAX and saves them. */
	public static void addTopBook(BookBean book, ArrayList<BookBean> topBooks) {
		for (int i = topBooks.size() - 1; i >= 0; i--) {
			if (book.getId().equals(topBooks.get(i).getId())) {
				topBooks.remove(i);
			}
		}
		topBooks.add(0, book);
		while (topBooks.size() > TOP_MAX) {
			topBooks.remove(topBooks.size() - 1);
		}
		saveJson(new Gson().toJson(topBooks), TOP_FILE);
	}

	/** Removes the book from topBooks and saves them. */
	public static void delTopBook(String bookId, ArrayList<BookBean> topBooks) {
		for (int i = topBooks.size() - 1; i >= 0; i--) {
			if (bookId.equals(topBooks.get(i).getId())) {
				topBooks.remove(i);
			}
		}
		saveJson(new Gson().toJson(topBooks), TOP_FILE);
	}

	/** The cached directory of the book, or null when it has none. */
	public static BaseDataBean<BaseListDataBean<ChapterBean>> readBookDirectory(String bookId) {
		String json = FileUtil.readFileString(root() + "/LormeliaReader/book/" + bookId + "/chapter");
		Type type = new TypeToken<BaseDataBean<BaseListDataBean<ChapterBean>>>() {}.getType();
		return new Gson().fromJson(json, type);
	}

	/** Caches the raw directory JSON of the book. */
	public static void saveBookDirectory(String json, String bookId) {
		saveJson(json, "/LormeliaReader/book/" + bookId + "/chapter");
	}

	/**
	 * Stores the number of chapters (volume rows not counted) under "chap_count_" + bookId, which
	 * the shelf shows as the reading progress "position/count".
	 */
	public static void totalChapter(String bookId, ArrayList<ChapterBean> chapters) {
		int count = 0;
		for (int i = 0; i < chapters.size(); i++) {
			if (!chapters.get(i).isVolume()) {
				count++;
			}
		}
		SPUtil.putInt("chap_count_" + bookId, count);
	}

	/** Saves the festival gifts, as ResigterActivity does. */
	public static void saveFestivalArray(ArrayList<FestivalArray> festivalArray) {
		saveJson(new Gson().toJson(festivalArray), FESTIVAL_FILE);
	}

	/** True when no user is logged in (no user id, or the "0" a logout leaves). */
	public static boolean isNoLogin() {
		String userId = SPUtil.getString("user_id", "");
		return TextUtils.isEmpty(userId) || "0".equals(userId);
	}

	/**
	 * Orders the shelf by the numeric sort, smallest first; a sort of "a", empty or none (not placed
	 * by the user) is set to "99999" so the book goes last. Equal sorts put the later updateTime first.
	 */
	public static BeanComparator<BookBean> getBeanComparator() {
		return new BeanComparator<BookBean>() {
			@Override
			public int compare(BookBean bb1, BookBean bb2) {
				if ("a".equals(bb1.getSort()) || TextUtils.isEmpty(bb1.getSort())) {
					bb1.setSort("99999");
				}
				if ("a".equals(bb2.getSort()) || TextUtils.isEmpty(bb2.getSort())) {
					bb2.setSort("99999");
				}
				int temp = Integer.valueOf(bb1.getSort()) - Integer.valueOf(bb2.getSort());
				if (temp == 0) {
					temp = bb2.getUpdateTime().compareTo(bb1.getUpdateTime());
				}
				return temp;
			}
		};
	}
}
