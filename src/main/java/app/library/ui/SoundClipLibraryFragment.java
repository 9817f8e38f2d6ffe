/*
 * Lists background-music clips (clipType 0) and sound-effect clips (clipType 1) as a two-level
 * library: a root instance shows categories, and tapping one opens a child instance listing that
 * category's clips. The root loads a content list from its cache.page file or, when that is
 * missing or older than a day, from the server in pages through SoundClipTask. addCategories and
 * addContentClips then fill static maps shared by every instance. A child instance reads its clips
 * from those maps, marks new ones against its own cache.list, and shows them. Rows can be
 * previewed through MediaPlayer, downloaded through DownloadTask callbacks, or added through
 * ClipAdapter. The static access* methods expose private state to the helper runnables and
 * callbacks.
 */
package app.library.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.EditorActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.api.net.NetworkUtils;
import app.core.ActionPreferences;
import app.diagnostics.FileUtils;
import app.diagnostics.StringUtils;
import app.download.task.DownloadTask;
import app.editor.BaseActivity;
import app.editor.items.LibraryUnit;
import app.editor.items.SoundClipUnit;
import app.editor.hint.HintManager;
import app.iap.IapManager;
import app.iap.ContentInfo;
import app.iap.DeviceCapabilityManager;
import app.iap.Analytics;
import app.iap.TextFitUtil;
import app.net.fonts.ApiTask;
import app.net.fonts.ContentListResponse;
import app.net.fonts.SoundClipTask;
import app.network.NetworkManager;
import app.ui.dialog.ContentTypeFragment;
import app.ui.dialog.ProgressHud;

public class SoundClipLibraryFragment extends LibraryAdapter<LibraryUnit> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
   /**
    * Log tag used for every Log call in this class.
    */
   public static final String TAG = "Ac";
   /**
    * Stands for "no clip playing"; playingClip is reset to it by stopPreview, and bindItem
    * compares against it.
    */
   public static final SoundClipUnit emptyClip = null;
   /**
    * Three-thread pool that runs the JsonCacheWriter jobs queued by saveCacheAsync, so cache files
    * are written off the calling thread.
    */
   public static final ExecutorService executor = Executors.newFixedThreadPool(3);
   /**
    * Keyed by clip type as a string ("0" or "1"), then by category id, giving a drawable id. Its
    * key set also bounds which categories updateDownloadedMarks checks.
    */
   public static Map<String, Map<String, Integer>> thumbnailResIds = new LinkedHashMap<>();
   /**
    * Clip type string to category name to category unit. It is filled by addCategories and reused
    * by loadCategories to skip reloading when non-empty.
    */
   public static Map<String, Map<String, SoundClipUnit.ClipCategoryUnit>> categoryItems = new LinkedHashMap<>();
   /**
    * Clip type string to category id to category name to clip list. addCategories creates the
    * empty lists, addContentClips fills them, and sortAndShowClips and refresh read them.
    */
   public static Map<String, Map<String, Map<String, ArrayList<SoundClipUnit>>>> clipsByCategory = new LinkedHashMap<>();
   /**
    * Clip type string to the previously cached content list. It is stored by
    * loadFromCacheIfCurrent when the server's publish date differs from the cache's, and read by
    * updateDownloadedMarks.
    */
   public static Map<String, ContentListResponse> cachedClipLists = new LinkedHashMap<>();
   /**
    * Download source path to running task, shared across instances so a recycled row can reattach
    * its progress callback in ClipAdapter.bindItem.
    */
   public static Map<String, DownloadTask> downloadTasks = new HashMap<>();
   /**
    * Set false by postDelayedTask (which shows the waiting cursor) and true by scheduleHide. sortAndShowClips only proceeds once
    * it is true.
    */
   public static boolean isPaused = false;
   /**
    * Last page query queued by batchQuerySoundClipsFromServer; helpers replace it through
    * accessSetQueryTask.
    */
   public ApiTask queryTask;
   /**
    * At most one hud at a time, because showProgressDialog dismisses any previous one before
    * creating another.
    */
   public ProgressHud progressDialog;
   /**
    * Player for the current preview; stopPreview nulls it, which turns any later callback from the
    * old player into a stale one.
    */
   public MediaPlayer previewPlayer;
   /**
    * Clip whose preview is playing, or emptyClip; bindItem uses it to switch that row's play
    * button.
    */
   public SoundClipUnit playingClip;
   /**
    * Starts at -1 so the first click never matches a previous position in onItemClick.
    */
   public int lastClickedPosition;
   public boolean unlocked;
   public LoadCallback loadCallback;
   /**
    * Players still preparing. stopPreview leaves these unreleased, and onPrepared or onError
    * removes and releases them later.
    */
   public ArrayList<MediaPlayer> pendingPlayers;
   /**
    * 0 for background music and 1 for sound effects, per isBgm and isSoundEffect; other values
    * make the cache paths null.
    */
   public int clipType;
   public LibraryTabs.ItemListener callback;
   /**
    * Category name for a child instance (used as its title and as the inner key into
    * clipsByCategory); empty on the root.
    */
   public String subCategoryId;
   /**
    * "RootCategory" for the root instance, otherwise the category id, which also names the
    * category's cache subdirectory.
    */
   public String categoryKey;
   /**
    * Set only by the clip-list constructor; it stays null on the root instance, which makes
    * enqueueDownload do nothing there.
    */
   public ClipAdapter clipAdapter;
   public DefaultHolderFactory clipAdapterWrapper;
   /**
    * Set by loadFromCacheIfCurrent when the cached publish date differs from the server's; helpers
    * read it through accessCacheStale.
    */
   public boolean cacheStale;
   public int loadCount;
   /**
    * Created only by the root constructor; the clip-list instance leaves it null.
    */
   public CategoryAdapter categoryAdapter;

   static {
      // Thumbnails of the known categories, by clip type and category id
      LinkedHashMap<String, Integer> bgmThumbnails = new LinkedHashMap<>();
      bgmThumbnails.put("24004", R.drawable.bgm_clip_classical);
      bgmThumbnails.put("24005", R.drawable.bgm_clip_comedy);
      bgmThumbnails.put("24006", R.drawable.bgm_clip_country);
      bgmThumbnails.put("24007", R.drawable.bgm_clip_electronic);
      bgmThumbnails.put("24008", R.drawable.bgm_clip_jazz);
      bgmThumbnails.put("24009", R.drawable.bgm_clip_orchestral);
      bgmThumbnails.put("24010", R.drawable.bgm_clip_piano);
      bgmThumbnails.put("24011", R.drawable.bgm_clip_pop);
      bgmThumbnails.put("24012", R.drawable.bgm_clip_rock);
      bgmThumbnails.put("24013", R.drawable.bgm_clip_world);
      // Thumbnails for clip type 0, keyed under "0" to match String.valueOf(clipType).
      thumbnailResIds.put(String.valueOf(0), bgmThumbnails);
      LinkedHashMap<String, Integer> soundThumbnails = new LinkedHashMap<>();
      soundThumbnails.put("24015", R.drawable.sound_clip_animals);
      soundThumbnails.put("24016", R.drawable.sound_clip_environmen);
      soundThumbnails.put("24017", R.drawable.sound_clip_instrument);
      soundThumbnails.put("24018", R.drawable.sound_clip_miscellaneous);
      soundThumbnails.put("24019", R.drawable.sound_clip_people);
      soundThumbnails.put("24020", R.drawable.sound_clip_sports);
      soundThumbnails.put("24021", R.drawable.sound_clip_transportation);
      soundThumbnails.put("24022", R.drawable.sound_clip_weapons);
      soundThumbnails.put("24023", R.drawable.sound_clip_daily_life);
      soundThumbnails.put("24025", R.drawable.sound_clip_musical_jingles);
      // Thumbnails for clip type 1, keyed under "1".
      thumbnailResIds.put(String.valueOf(1), soundThumbnails);
   }

   /**
    * Root constructor. The order matters: clearCaches must run before loadCategories, so that
    * reload=true empties the static maps and forces a fresh cache or server load instead of
    * reusing categoryItems.
    */
   public SoundClipLibraryFragment(BaseActivity context, int clipType, boolean reload, LibraryTabs.ItemListener callback) {
      super(context, R.layout.layout_library_item);
      this.playingClip = emptyClip;
      this.lastClickedPosition = -1;
      this.unlocked = true;
      this.loadCallback = new SoundClipQueryCallback(this);
      this.pendingPlayers = new ArrayList<>();
      this.clipType = clipType;
      this.callback = callback;
      this.subCategoryId = "";
      this.categoryKey = "RootCategory";
      this.cacheStale = false;
      this.loadCount = 0;
      this.categoryAdapter = new CategoryAdapter();
      this.setHolderFactory(new DefaultHolderFactory(this.categoryAdapter));
      // The cache directory must exist before any cache file is written into it.
      this.prepareCacheDir();
      if (reload) {
         this.clearCaches();
      }

      this.setupViews();
      this.loadCategories(this.loadCallback);
   }

   /**
    * Category constructor, built by onItemClick with the category name and id. It starts no load
    * of its own; it reads the clips that the root instance already placed in clipsByCategory.
    */
   public SoundClipLibraryFragment(BaseActivity context, int clipType, String subCategoryId, String categoryKey, LibraryTabs.ItemListener callback) {
      super(context, R.layout.layout_library_music);
      this.playingClip = emptyClip;
      this.lastClickedPosition = -1;
      this.unlocked = true;
      this.loadCallback = new SoundClipQueryCallback(this);
      this.pendingPlayers = new ArrayList<>();
      this.clipType = clipType;
      this.callback = callback;
      this.subCategoryId = subCategoryId;
      this.categoryKey = categoryKey;
      this.clipAdapter = new ClipAdapter();
      this.clipAdapterWrapper = new DefaultHolderFactory<>(this.clipAdapter);
      this.setHolderFactory(this.clipAdapterWrapper);
      this.prepareCacheDir();
      this.setupViews();
      // Waits for isPaused to become true, then shows the sorted clips.
      this.sortAndShowClips();
   }

   /**
    * Checks for the root cache.page in the background-music directory.
    */
   public static boolean hasInternalCache() {
      return new File(App.getDirectorZoneBgmDir() + File.separator + "cache.page").exists();
   }

   /**
    * Checks for the root cache.page in the sound-effect directory.
    */
   public static boolean hasExternalCache() {
      return new File(App.getDirectorZoneDir() + File.separator + "cache.page").exists();
   }

   /**
    * Queues a page-1 query for both the background-music and the sound-effect type, each reporting
    * to a ThresholdCallback over one shared ActionPreferences.
    */
   public static void queueClipQueries() {
      ArrayList<Integer> clipTypes = new ArrayList<Integer>();
      clipTypes.add(SoundClipTask.bgmType);
      clipTypes.add(SoundClipTask.dzType);
      ActionPreferences helper = new ActionPreferences();
      NetworkManager networkManager = NetworkManager.getInstance();

      for(Integer type : clipTypes) {
         SoundClipTask task = new SoundClipTask(networkManager, type, 1, new ThresholdCallback(helper));
         networkManager.addTask(task);
      }

   }

   /**
    * Static bridges that let helper runnables and callbacks reach this fragment's private state
    * and methods; each does nothing beyond the single read, write or call it wraps.
    */
   public static boolean accessCacheStale(SoundClipLibraryFragment fragment) {
      return fragment.cacheStale;
   }

   public static void accessUpdateDownloadedMarks(SoundClipLibraryFragment fragment) {
      fragment.updateDownloadedMarks();
   }

   public static boolean accessUnlocked(SoundClipLibraryFragment fragment) {
      return fragment.unlocked;
   }

   public static SoundClipUnit accessPlayingClip(SoundClipLibraryFragment fragment) {
      return fragment.playingClip;
   }

   public static int accessLoadCount(SoundClipLibraryFragment fragment) {
      return fragment.loadCount;
   }

   public static void accessPostToUiQueue(SoundClipLibraryFragment fragment) {
      fragment.postToUiQueue();
   }

   public static void accessSaveCacheTimestamp(SoundClipLibraryFragment fragment) {
      fragment.saveCacheTimestamp();
   }

   public static void accessDeleteCacheFile(SoundClipLibraryFragment fragment) {
      fragment.deleteCacheFile();
   }

   public static void accessSortAndShowClips(SoundClipLibraryFragment fragment) {
      fragment.sortAndShowClips();
   }

   public static File accessResolveCacheFile(SoundClipLibraryFragment fragment) {
      return fragment.resolveCacheFile();
   }

   public static void accessShowProgressDialog(SoundClipLibraryFragment fragment) {
      fragment.showProgressDialog();
   }

   public static MediaPlayer accessPreviewPlayer(SoundClipLibraryFragment fragment) {
      return fragment.previewPlayer;
   }

   public static String accessCategoryKey(SoundClipLibraryFragment fragment) {
      return fragment.categoryKey;
   }

   public static ArrayList accessPendingPlayers(SoundClipLibraryFragment fragment) {
      return fragment.pendingPlayers;
   }

   public static void accessDismissProgressDialog(SoundClipLibraryFragment fragment) {
      fragment.dismissProgressDialog();
   }

   public static CategoryAdapter accessCategoryAdapter(SoundClipLibraryFragment fragment) {
      return fragment.categoryAdapter;
   }

   public static SoundClipUnit accessEmptyClip() {
      return emptyClip;
   }

   public static String accessTag() {
      return TAG;
   }

   public static Map accessDownloadTasks() {
      return downloadTasks;
   }

   /**
    * Last query time for sound-effect lists; isCacheFresh uses it for clipType 1.
    */
   public final long getClipCacheTime() {
      return DeviceCapabilityManager.getDzQueryTime();
   }

   /**
    * The root instance uses <type dir>/cache.page, and a category instance uses <type
    * dir>/<categoryKey>/cache.list. For example, clipType 1 with categoryKey "24015" resolves to
    * the sound-effect directory, then 24015/cache.list. Any other clip type gets null, and callers
    * return early on null.
    */
   public final File resolveCacheFile() {
      if (this.isRootCategory()) {
         if (this.isSoundEffect()) {
            return new File(App.getDirectorZoneDir() + File.separator + "cache.page");
         }

         if (this.isBgm()) {
            return new File(App.getDirectorZoneBgmDir() + File.separator + "cache.page");
         }
      } else {
         if (this.isSoundEffect()) {
            return new File(App.getDirectorZoneDir() + File.separator + this.categoryKey + File.separator + "cache.list");
         }

         if (this.isBgm()) {
            return new File(App.getDirectorZoneBgmDir() + File.separator + this.categoryKey + File.separator + "cache.list");
         }
      }

      return null;
   }

   /**
    * Posts a RefreshRunnable3 on the main thread.
    */
   public final void postToUiQueue() {
      App.runOnMainThread(new RefreshRunnable3(this));
   }

   public boolean isBgm() {
      return this.clipType == 0;
   }

   public boolean isRootBgm() {
      return this.isRootCategory() && this.isBgm();
   }

   public boolean isRootCategory() {
      return "RootCategory".equals(this.categoryKey);
   }

   public boolean isSoundEffect() {
      return 1 == this.clipType;
   }

   public boolean isRootSoundEffect() {
      return this.isRootCategory() && this.isSoundEffect();
   }

   /**
    * Reads the whole cache file as one JSON object, joining lines with newlines. It returns null
    * when there is no path, no file, or any read or parse error.
    */
   public final JSONObject readCacheJson() {
      File cacheFile = this.resolveCacheFile();
      if (cacheFile != null && cacheFile.exists()) {
         try {
            BufferedReader buffer = null;
            FileInputStream inputStream = null;

            JSONObject jsonObject;
            try {
               StringBuilder builder = new StringBuilder();
               inputStream = new FileInputStream(cacheFile);
               buffer = new BufferedReader(new InputStreamReader(inputStream));

               String line;
               while((line = buffer.readLine()) != null) {
                  builder.append(line).append("\n");
               }

               buffer.close();
               inputStream.close();
               jsonObject = new JSONObject(builder.toString());
            } finally {
               if (buffer != null) {
                  buffer.close();
               }

               if (inputStream != null) {
                  inputStream.close();
               }

            }

            return jsonObject;
         } catch (Exception ignored) {
         }
      }

      return null;
   }

   /**
    * Same read as readCacheJson, then rebuilds SoundClipUnit objects from the "soundClips" array.
    * It is all-or-nothing: one entry with a missing or non-string field makes the whole result
    * null.
    */
   public final ArrayList<SoundClipUnit> readCachedClips() {
      File cacheFile = this.resolveCacheFile();
      if (cacheFile != null && cacheFile.exists()) {
         JSONObject jsonObject;
         try {
            BufferedReader buffer = null;
            FileInputStream inputStream = null;

            try {
               StringBuilder builder = new StringBuilder();
               inputStream = new FileInputStream(cacheFile);
               buffer = new BufferedReader(new InputStreamReader(inputStream));

               String line;
               while((line = buffer.readLine()) != null) {
                  builder.append(line).append("\n");
               }

               buffer.close();
               inputStream.close();
               jsonObject = new JSONObject(builder.toString());
            } finally {
               if (buffer != null) {
                  buffer.close();
               }

               if (inputStream != null) {
                  inputStream.close();
               }

            }
         } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
         }

         if (!jsonObject.has("soundClips")) {
            return null;
         } else {
            try {
               ArrayList<SoundClipUnit> result = new ArrayList<SoundClipUnit>();
               JSONArray clipArray = jsonObject.getJSONArray("soundClips");

               for(int i = 0; i < clipArray.length(); ++i) {
                  JSONObject clipObject = (JSONObject)clipArray.get(i);
                  // Each field is cast to String and then parsed, which is why writeClipListCache
                  // stores numbers and booleans as strings. The argument order matches the
                  // constructor call in addContentClips.
                  result.add(new SoundClipUnit(Integer.valueOf((String)clipObject.get("type")), (String)clipObject.get("category"), (String)clipObject.get("categoryId"), (String)clipObject.get("name"), (String)clipObject.get("downloadURL"), (String)clipObject.get("previewURL"), (String)clipObject.get("extName"), Boolean.valueOf((String)clipObject.get("isPurchased")), Long.valueOf((String)clipObject.get("duration")), (String)clipObject.get("label"), (String)clipObject.get("composer"), Integer.valueOf((String)clipObject.get("keyId"))));
               }

               return result;
            } catch (Exception e) {
               Log.e(TAG, e.toString());
               return null;
            }
         }
      } else {
         return null;
      }
   }

   /**
    * Needs clipsByCategory to already hold a map for this clip type, because the lookup below
    * dereferences it without a check.
    */
   public final void sortAndShowClips() {
      if (!isPaused) {
         // Retry until the loading view is gone
         (new Handler()).postDelayed(new InitRunnable(this), 500L);
      } else {
         // Looks up clipsByCategory[clipType][categoryId][category name], which is the list
         // addContentClips filled for this category.
         Map<String, ArrayList<SoundClipUnit>> categoryMap = clipsByCategory.get(String.valueOf(this.clipType)).get(this.categoryKey);
         if (categoryMap != null) {
            ArrayList<SoundClipUnit> clipList = categoryMap.get(this.subCategoryId);
            if (clipList.size() > 0) {
               Collections.sort(clipList, new LibraryItemComparator(this));
            }

            // Flags new clips before the rows are posted, so the first bind already shows the
            // flags.
            this.markNewClips(clipList);
            App.runOnMainThread(new AddItemsRunnable(this, clipList));
         }
      }

   }

   public final void deleteCacheFile() {
      File cacheFile = this.resolveCacheFile();
      if (cacheFile != null) {
         cacheFile.delete();
      }
   }

   /**
    * Stamps the query time for the current type; isCacheFresh measures against it.
    */
   public final void saveCacheTimestamp() {
      if (this.isBgm()) {
         this.setBgmCacheTime();
      } else if (this.isSoundEffect()) {
         this.setClipCacheTime();
      }

   }

   public final void setBgmCacheTime() {
      DeviceCapabilityManager.setBgmQueryTime(System.currentTimeMillis());
   }

   public final void setClipCacheTime() {
      DeviceCapabilityManager.setDzQueryTime(System.currentTimeMillis());
   }

   /**
    * Counts the entries per category id in the previously cached list stored in cachedClipLists.
    * It then compares each count with the current clip count for categories that have a thumbnail
    * entry and exactly one sub-list. Example: the cached list had 12 entries for an id and the
    * current list has 14, so that category's row gets the new flag. It does nothing when no older
    * list was stored for this type.
    */
   public final void updateDownloadedMarks() {
      ContentListResponse result = SoundClipLibraryFragment.cachedClipLists.get(String.valueOf(this.clipType));
      if (result != null) {
         ArrayList<ContentInfo> contentInfoList = result.getContents();
         Map<String, Integer> downloadedCounts = new LinkedHashMap<>();

         for (ContentInfo info : contentInfoList) {
            String key = String.valueOf(info.categoryId);
            if (downloadedCounts.get(key) == null) {
               downloadedCounts.put(key, 1);
            } else {
               int count = (Integer)downloadedCounts.get(key);
               downloadedCounts.put(key, count + 1);
            }
         }

         Map<String, Map<String, ArrayList<SoundClipUnit>>> allCategoryClips = clipsByCategory.get(String.valueOf(this.clipType));
         Map<String, Integer> structure = thumbnailResIds.get(String.valueOf(this.clipType));

         for(Iterator<String> structureKeys = structure.keySet().iterator(); structureKeys.hasNext(); ) {
            String categoryKey = (String)structureKeys.next();
            if (categoryKey != null && downloadedCounts.get(categoryKey) != null) {
               Map<String, ArrayList<SoundClipUnit>> categoryClips = allCategoryClips.get(categoryKey);
               if (categoryClips != null && categoryClips.size() == 1) {
                  Iterator<String> subKeys = categoryClips.keySet().iterator();

                  while (subKeys.hasNext()) {
                     String subKey = subKeys.next();
                     ArrayList<SoundClipUnit> clipList = categoryClips.get(subKey);
                     // A category whose clip count changed gets the "new" mark
                     if (clipList != null && downloadedCounts.get(categoryKey) != clipList.size()) {
                        // Scans the first N adapter rows, N being the number of thumbnail ids for
                        // this type, for the category unit with this id.
                        for (int i = 0; i < structure.keySet().size(); ++i) {
                           SoundClipUnit.ClipCategoryUnit categoryUnit = (SoundClipUnit.ClipCategoryUnit) this.getItem(i);
                           if (categoryKey.equals(categoryUnit.getCategoryId())) {
                              categoryUnit.setNewFlag(true);
                              break;
                           }
                        }
                     }
                  }
               }
            }
         }

      }
   }

   /**
    * Closes any previous hud first, so only one hud exists; cancelling it runs
    * MusicCancelListener.
    */
   public final void showProgressDialog() {
      this.dismissProgressDialog();
      this.progressDialog = ProgressHud.showHud(this.getContext(), null, true, 0L, null);
      this.progressDialog.setOnCancelListener(new MusicCancelListener(this));
   }

   /**
    * Clears the playing mark first so rows redraw. A player that is still preparing is not
    * released here; once previewPlayer is null, onPrepared or onError sees it as stale and
    * releases it.
    */
   public void stopPreview() {
      this.setPlayingClip(emptyClip);
      if (this.previewPlayer != null) {
         if (!this.pendingPlayers.contains(this.previewPlayer)) {
            this.releasePlayer(this.previewPlayer);
         }

         this.previewPlayer = null;
      }

   }

   /**
    * Hides the sort button. It switches the content ViewSwitcher to child 0 for the category grid
    * on the root, and child 1 for a clip list.
    */
   public final void setupViews() {
      View sortButton = this.context.findViewById(R.id.btn_sort);
      if (sortButton != null) {
         sortButton.setVisibility(View.GONE);
      }

      ViewSwitcher switcher = (ViewSwitcher)this.context.findViewById(R.id.library_tabs_content);
      if (switcher != null) {
         switcher.setDisplayedChild(!this.isRootCategory() ? 1 : 0);
      }

   }

   @Override
   public String getTitle() {
      // The root shows the fixed category title string; a category instance shows its category
      // name.
      return this.isRootCategory() ? App.getStringRes(R.string.BGM_category_title) : this.subCategoryId;
   }

   @Override
   public void onCompletion(MediaPlayer mediaPlayer) {
      this.stopPreview();
   }

   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      if (this.pendingPlayers.contains(mediaPlayer)) {
         this.pendingPlayers.remove(mediaPlayer);
      }

      if (mediaPlayer == this.previewPlayer) {
         this.stopPreview();
         App.showShortToast(R.string.network_connect_to_server_fail);
      } else {
         this.releasePlayer(mediaPlayer);
      }

      this.dismissProgressDialog();
      return false;
   }

   /**
    * The repeat flag is set only when the same row was clicked again and
    * TextFitUtil.isRapidClick() also reports a rapid click.
    */
   @Override
   public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
      boolean isRapidClick = this.lastClickedPosition == position;
      this.lastClickedPosition = position;
      if (TextFitUtil.isRapidClick() && isRapidClick) {
         isRapidClick = true;
      } else {
         isRapidClick = false;
      }

      LibraryUnit unit = this.getItem(position);
      if (unit instanceof SoundClipUnit.ClipCategoryUnit) {
         if (isRapidClick) {
            return;
         }

         // On the root instance this resolves the root cache.page, so a category opens offline
         // only when the root list was cached.
         File cacheFile = this.resolveCacheFile();
         if (cacheFile == null) {
            return;
         }

         if (!App.isNetworkAvailable() && !cacheFile.exists()) {
            App.showShortToast(R.string.network_not_available);
            return;
         }

         SoundClipUnit.ClipCategoryUnit categoryUnit = (SoundClipUnit.ClipCategoryUnit)unit;
         int clipType;
         if (categoryUnit.isBgm()) {
            clipType = 0;
         } else {
            if (!categoryUnit.isDz()) {
               return;
            }

            clipType = 1;
         }

         categoryUnit.setNewFlag(false);
         if (this.context != null && this.callback != null) {
            // Opens the category as a child instance; its subCategoryId is the category name and
            // its categoryKey is the category id.
            this.callback.onItemLoaded(new SoundClipLibraryFragment(this.context, clipType, categoryUnit.getName(), categoryUnit.getCategoryId(), this.callback));
         }

         return;
      } else if (unit instanceof SoundClipUnit) {
         SoundClipUnit clipUnit = (SoundClipUnit)unit;
         // On a repeat click, a clip already on disk is handed to enqueueDownload for adding. A
         // clip with no download in progress is downloaded and then imported. A clip that is
         // already downloading is left alone.
         if (isRapidClick) {
            if (!clipUnit.isValid()) {
               App.showShortToast(R.string.media_format_not_support);
               return;
            }

            if (this.clipAdapterWrapper == null) {
               return;
            }
            Object clipHolder = UnitViewHelper.getViewHolder(this.clipAdapterWrapper.createHolder(position, this.getItem(position)), view);

            SoundClipUnit soundClipUnit = (SoundClipUnit)this.getItem(position);
            boolean isSelected = this.selectedPosition == position;
            ItemBinder.ItemViewHolder<SoundClipUnit> itemHolder = new ItemBinder.ItemViewHolder<>(view, clipHolder, this, position, soundClipUnit, adapterView, isSelected);
            if (clipUnit.isValidClip()) {
               this.enqueueDownload(itemHolder);
            } else if (!clipUnit.hasClipInfo()) {
               this.downloadClip(itemHolder, true);
            }

            return;
         }

         // On a single click an unsupported clip only shows a toast; the click is still passed to
         // super.onItemClick.
         if (!clipUnit.isValid()) {
            App.showShortToast(R.string.media_format_not_support);
         }

         clipUnit.saveNewFlag(false);
      }

      super.onItemClick(adapterView, view, position, id);
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
      LibraryUnit unit = this.getItem(position);
      if (unit instanceof SoundClipUnit.ClipCategoryUnit) {
         return false;
      } else if (unit instanceof SoundClipUnit && !((SoundClipUnit)unit).isValidClip()) {
         return false;
      } else {
         this.performHaptic(view);
         return super.onItemLongClick(adapterView, view, position, id);
      }
   }

   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      if (this.pendingPlayers.contains(mediaPlayer)) {
         this.pendingPlayers.remove(mediaPlayer);
      }

      if (mediaPlayer == this.previewPlayer) {
         mediaPlayer.start();
         this.dismissProgressDialog();
      } else {
         this.releasePlayer(mediaPlayer);
      }

   }

   @Override
   public void refresh() {
      this.clear();
      if (this.isRootCategory()) {
         categoryItems.remove(String.valueOf(this.clipType));
         clipsByCategory.remove(String.valueOf(this.clipType));
         this.loadCategories(this.loadCallback);
      } else {
         Map<String, ArrayList<SoundClipUnit>> categoryMap = clipsByCategory.get(String.valueOf(this.clipType)).get(this.categoryKey);
         if (categoryMap != null) {
            ArrayList<SoundClipUnit> clipList = categoryMap.get(this.subCategoryId);
            if (clipList != null) {
               App.runOnMainThread(new AddAllTask2(this, clipList));
            }
         }
      }

   }

   @Override
   public void release() {
      this.callback = null;
      this.categoryAdapter = null;
      this.clipAdapter = null;
      this.stopPreview();
      super.release();
   }

   // Cached lists are reused for one day
   public final boolean isCacheFresh() {
      long now = System.currentTimeMillis();
      long categoryCacheElapsed = now - this.getCategoryCacheTime();
      long clipCacheElapsed = now - this.getClipCacheTime();
      // Background music is measured against getCategoryCacheTime and sound effects against
      // getClipCacheTime. For example, a stamp 23 hours old is fresh and one 25 hours old is not;
      // any other type is never fresh.
      if (this.isBgm()) {
         return categoryCacheElapsed < 86400000L;
      }

      if (this.isSoundEffect()) {
         return clipCacheElapsed < 86400000L;
      }

      return false;
   }

   public final void refreshUnlockState() {
      // unlocked holds IapManager.isNotSubscribed(). While true, clips with the new flag open
      // the purchase dialog and rows show music_lock.
      this.unlocked = IapManager.isNotSubscribed();
   }

   /**
    * Empties the category and clip maps for every clip type, not only this one.
    */
   public final void clearCaches() {
      categoryItems.clear();
      clipsByCategory.clear();
   }

   /**
    * Creates this instance's cache directory, and calls FileUtils.createNoMediaFile on it.
    */
   public final void prepareCacheDir() {
      File cacheDir = this.getCacheDir();
      FileUtils.ensureDirectory(cacheDir);
      FileUtils.createNoMediaFile(cacheDir);
   }

   /**
    * The dismiss listener is removed before dismiss, so dismissing here does not trigger it.
    */
   public final void dismissProgressDialog() {
      if (this.progressDialog != null) {
         this.progressDialog.setOnDismissListener(null);
         this.progressDialog.dismiss();
         this.progressDialog = null;
      }

   }

   /**
    * Same directory layout as resolveCacheFile, without the file name; null for other clip types.
    */
   public final File getCacheDir() {
      if (this.isRootCategory()) {
         if (this.isSoundEffect()) {
            return new File(App.getDirectorZoneDir());
         }

         if (this.isBgm()) {
            return new File(App.getDirectorZoneBgmDir());
         }
      } else {
         if (this.isSoundEffect()) {
            return new File(App.getDirectorZoneDir() + File.separator + this.categoryKey);
         }

         if (this.isBgm()) {
            return new File(App.getDirectorZoneBgmDir() + File.separator + this.categoryKey);
         }
      }

      return null;
   }

   /**
    * Last query time for background-music lists.
    */
   public final long getCategoryCacheTime() {
      return DeviceCapabilityManager.getBgmQueryTime();
   }

   public static void accessDownloadClip(SoundClipLibraryFragment fragment, ItemBinder.ItemViewHolder holder, boolean andImport) {
      fragment.downloadClip(holder, andImport);
   }

   public static void accessAddContentClips(SoundClipLibraryFragment fragment, ArrayList list) {
      fragment.addContentClips(list);
   }

   public static ClipAdapter accessClipAdapter(SoundClipLibraryFragment fragment) {
      return fragment.clipAdapter;
   }

   public static void accessRefreshUnlockState(SoundClipLibraryFragment fragment) {
      fragment.refreshUnlockState();
   }

   /**
    * Shows the waiting state, which also sets isPaused false, then applies the cached JSON. A
    * missing or unreadable cache and any parse failure are both reported through
    * loadCallback.onError.
    */
   public final void querySoundClipsFromCache(LoadCallback loadCallback) {
      this.postDelayedTask(500L);
      JSONObject jsonObject = this.readCacheJson();
      if (jsonObject == null) {
         loadCallback.onError(new NullPointerException("[querySoundClipsFromCache] jsonObject is null."));
         return;
      }

      try {
         this.applyContentList(new ContentListResponse(jsonObject), loadCallback);
      } catch (Exception e) {
         loadCallback.onError(e);
      }
   }

   /**
    * Starts paging at page 1 with an empty JSONArray, which is passed into QueryCallback.
    */
   public final void querySoundClipsFromServer(LoadCallback loadCallback) {
      this.postDelayedTask(500L);
      this.batchQuerySoundClipsFromServer(1, new JSONArray(), loadCallback);
   }

   @Override
   public void scheduleHide() {
      super.scheduleHide();
      isPaused = true;
   }

   public static ApiTask accessSetQueryTask(SoundClipLibraryFragment fragment, ApiTask task) {
      fragment.queryTask = task;
      return task;
   }

   /**
    * Picks the source. Offline with a cache file present uses the cache, and online with a fresh
    * cache file also uses the cache. Everything else queries the server, including the case of
    * being offline with no cache.
    */
   public final void loadClips(LoadCallback loadCallback) {
      File cacheFile = this.resolveCacheFile();
      if (cacheFile == null) {
         return;
      }

      if (!App.isNetworkAvailable() && cacheFile.exists()) {
         this.querySoundClipsFromCache(loadCallback);
      } else if (cacheFile.exists() && this.isCacheFresh()) {
         this.querySoundClipsFromCache(loadCallback);
      } else {
         this.querySoundClipsFromServer(loadCallback);
      }
   }

   public static int accessAddLoadCount(SoundClipLibraryFragment fragment, int count) {
      // Adds count to loadCount and returns the new total.
      return fragment.loadCount += count;
   }

   /**
    * Writes the list in the format readCachedClips expects, storing every value as a string. Clips
    * that are neither background music nor sound effect are skipped, and the extension is always
    * written as ".mp3".
    */
   public final void writeClipListCache(ArrayList<SoundClipUnit> list) {
      try {
         JSONObject jsonObject = new JSONObject();
         JSONArray clipArray = new JSONArray();
         for (SoundClipUnit clip : list) {
            JSONObject clipObject = new JSONObject();
            String type;
            if (clip.isBgm()) {
               type = String.valueOf(0);
            } else {
               if (!clip.isDz()) {
                  continue;
               }
               type = String.valueOf(1);
            }
            clipObject.put("type", type);
            clipObject.put("category", clip.getCategoryName());
            clipObject.put("categoryId", clip.getFolder());
            clipObject.put("name", clip.getFileBase());
            clipObject.put("downloadURL", clip.getSourcePath());
            clipObject.put("previewURL", clip.getDisplayName());
            clipObject.put("extName", ".mp3");
            clipObject.put("isPurchased", String.valueOf(clip.isNewFlag()));
            clipObject.put("duration", String.valueOf(clip.getDuration()));
            clipObject.put("label", clip.getTags());
            clipObject.put("composer", clip.getSubtitle());
            clipObject.put("keyId", String.valueOf(clip.getSortOrder()));
            clipArray.put(clipObject);
         }
         jsonObject.put("soundClips", clipArray);
         this.saveCacheAsync(jsonObject);
      } catch (JSONException e) {
         e.printStackTrace();
      }
   }

   public static boolean accessLoadFromCacheIfCurrent(SoundClipLibraryFragment fragment, ContentListResponse response, LoadCallback loadCallback) {
      return fragment.loadFromCacheIfCurrent(response, loadCallback);
   }

   public static void accessAddCategories(SoundClipLibraryFragment fragment, ArrayList list) {
      fragment.addCategories(list);
   }

   public static void accessBatchQuery(SoundClipLibraryFragment fragment, int page, JSONArray array, LoadCallback loadCallback) {
      fragment.batchQuerySoundClipsFromServer(page, array, loadCallback);
   }

   /**
    * On a mobile network, when the DOWNLOAD_WARNING hint should show, the preview task is deferred
    * behind that hint; otherwise it runs right away.
    */
   public final void streamPreview(SoundClipUnit clip) {
      Runnable runnable = new MusicPreviewTask(this, clip);
      if (this.context instanceof EditorActivity && HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isMobileNetwork()) {
         ((EditorActivity) this.context).showHint(HintManager.HintType.DOWNLOAD_WARNING, new DelegatingRunnable(this, runnable));
      } else {
         runnable.run();
      }
   }

   public static void accessSaveCache(SoundClipLibraryFragment fragment, JSONObject jsonObject) {
      fragment.saveCacheAsync(jsonObject);
   }

   public static MediaPlayer accessSetPreviewPlayer(SoundClipLibraryFragment fragment, MediaPlayer player) {
      fragment.previewPlayer = player;
      return player;
   }

   /**
    * Sorts by ResourceNameComparator. addCategories must run before addContentClips, because clips
    * are only added to category maps that addCategories created. onComplete runs last, and only
    * when a callback is given.
    */
   public final void applyContentList(ContentListResponse response, LoadCallback loadCallback) {
      ArrayList<ContentInfo> contents = response.getContents();
      Collections.sort(contents, new ResourceNameComparator(this));
      this.addCategories(contents);
      this.addContentClips(contents);
      if (loadCallback != null) {
         loadCallback.onComplete();
      }
   }

   public static void accessSetPlayingClip(SoundClipLibraryFragment fragment, SoundClipUnit clip) {
      fragment.setPlayingClip(clip);
   }

   public static DownloadTask.Callback accessCreateDownloadCallback(SoundClipLibraryFragment fragment, ItemBinder.ItemViewHolder holder, ClipHolder clipHolder, boolean andImport) {
      return fragment.createDownloadCallback(holder, clipHolder, andImport);
   }

   /**
    * Each content item goes into clipsByCategory[clipType][categoryId][category name]. Items whose
    * category id has no map are skipped. An item whose category name differs from the one that
    * first created the map finds no list and is dropped.
    */
   public final void addContentClips(ArrayList<ContentInfo> list) {
      if (list != null && list.size() > 0) {
         int type;
         if (this.isBgm()) {
            type = 0;
         } else {
            if (!this.isSoundEffect()) {
               return;
            }
            type = 1;
         }
         for (ContentInfo info : list) {
            Map<String, ArrayList<SoundClipUnit>> categoryMap = clipsByCategory.get(String.valueOf(this.clipType)).get(info.categoryId);
            if (categoryMap == null) {
               continue;
            }
            SoundClipUnit clip = new SoundClipUnit(type, info.category, info.categoryId, info.name, info.filePath, info.demoPath, ".mp3", info.purchase, info.duration, info.label, info.composer, info.keyId);
            clip.loadClipInfo();
            ArrayList<SoundClipUnit> clipList = categoryMap.get(info.category);
            if (clipList != null && clipList != null) {
               clipList.add(clip);
            }
         }
      }
   }

   public static void accessEnqueueDownload(SoundClipLibraryFragment fragment, ItemBinder.ItemViewHolder holder) {
      fragment.enqueueDownload(holder);
   }

   /**
    * The order of checks matters. A clip with the new flag opens the purchase dialog while
    * unlocked is true; offline shows a toast; only then is an analytics event sent and the
    * download started.
    */
   public final void downloadClip(ItemBinder.ItemViewHolder<SoundClipUnit> holder, boolean andImport) {
      if (holder.item.isNewFlag() && this.unlocked) {
         this.context.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.CONTENT, new ClipPurchaseListener(this), "From_SoundClipLibrary", null);
         return;
      }

      if (!App.isNetworkAvailable()) {
         App.showShortToast(R.string.network_not_available);
         return;
      }

      String action = andImport ? "click_download_and_then_import" : "click_download";
      // The event category is "BGMSoundClip", "DZSoundClip", or just "SoundClip" when the clip is
      // neither type.
      Analytics.sendEvent((holder.item.isBgm() ? "BGM" : holder.item.isDz() ? "DZ" : "") + "SoundClip", null, holder.item.getCategoryName(), action, "");
      Runnable runnable = new ClipDownloadRunnable(this, holder, andImport);
      if (this.context instanceof EditorActivity && HintManager.HintType.DOWNLOAD_WARNING.shouldShow() && NetworkUtils.isMobileNetwork()) {
         ((EditorActivity) this.context).showHint(HintManager.HintType.DOWNLOAD_WARNING, new DelegatingRunnable(this, runnable));
      } else {
         runnable.run();
      }
   }

   /**
    * Fallback that hands MediaPlayer a file descriptor instead of a path. The stream can be closed
    * in finally once setDataSource has returned. Any failure stops the preview.
    */
   public final void playLocalStream(SoundClipUnit clip) {
      FileInputStream stream = null;
      try {
         stream = new FileInputStream(clip.getClipFile());
         this.previewPlayer = new MediaPlayer();
         this.previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
         this.previewPlayer.setDataSource(stream.getFD());
         this.previewPlayer.setOnCompletionListener(this);
         this.previewPlayer.prepare();
         this.previewPlayer.start();
         this.setPlayingClip(clip);
      } catch (Throwable e) {
         Log.e(TAG, "Cannot preview local music stream", e);
         this.stopPreview();
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (Exception ignored) {
            }
         }
      }
   }

   /**
    * Does nothing on the root instance, where clipAdapter is null. It applies the same purchase
    * gate as downloadClip before asking the adapter to auto-add the row.
    */
   public final void enqueueDownload(ItemBinder.ItemViewHolder<SoundClipUnit> holder) {
      if (this.clipAdapter != null) {
         if (holder.item.isNewFlag() && this.unlocked) {
            this.context.showUpgradeOrSubscriptionDialog(ContentTypeFragment.ContentType.CONTENT, new ClipPurchaseListener(this), "From_SoundClipLibrary", null);
            return;
         }

         this.clipAdapter.autoAdd(holder);
      }
   }

   /**
    * Creates one empty clip list per new category id under its name, picks its thumbnail, and
    * records the unit in categoryItems. Only categories new in this call are posted to the list.
    * Ids already in clipsByCategory are skipped, so two items with the same id yield one category.
    * Ids without a known thumbnail use the sound_clip_environmen drawable.
    */
   public final void addCategories(ArrayList<ContentInfo> list) {
      if (list != null && list.size() > 0) {
         Map<String, Integer> thumbnails = thumbnailResIds.get(String.valueOf(this.clipType));
         if (thumbnails == null) {
            return;
         }

         Map<String, SoundClipUnit.ClipCategoryUnit> newCategories = new LinkedHashMap<>();
         for (ContentInfo info : list) {
            if (info == null) {
               continue;
            }

            // loadCategories must already have created this type's map, because it is dereferenced
            // here without a check.
            Map<String, Map<String, ArrayList<SoundClipUnit>>> typeClips = clipsByCategory.get(String.valueOf(this.clipType));
            if (typeClips.get(info.categoryId) != null) {
               continue;
            }

            Map<String, ArrayList<SoundClipUnit>> categoryMap = new LinkedHashMap<>();
            categoryMap.put(info.category, new ArrayList<>());
            typeClips.put(info.categoryId, categoryMap);
            int thumbnailResId;
            if (thumbnails.get(info.categoryId) != null) {
               thumbnailResId = thumbnails.get(info.categoryId).intValue();
            } else {
               thumbnailResId = R.drawable.sound_clip_environmen;
            }

            SoundClipUnit.ClipCategoryUnit categoryUnit;
            if (this.isBgm()) {
               categoryUnit = new SoundClipUnit.ClipCategoryUnit(0, info.category, info.categoryId, thumbnailResId);
            } else {
               if (!this.isSoundEffect()) {
                  continue;
               }
               categoryUnit = new SoundClipUnit.ClipCategoryUnit(1, info.category, info.categoryId, thumbnailResId);
            }

            newCategories.put(info.category, categoryUnit);
            categoryItems.get(String.valueOf(this.clipType)).put(info.category, categoryUnit);
         }

         if (newCategories.size() > 0) {
            this.showCategories(newCategories);
         }
      }
   }

   /**
    * Redraws the rows only when the playing clip actually changes, so their play and stop state
    * stays in step.
    */
   public final void setPlayingClip(SoundClipUnit clip) {
      if (this.playingClip != clip) {
         this.playingClip = clip;
         this.notifyDataSetChanged();
      }
   }

   public final DownloadTask.Callback createDownloadCallback(ItemBinder.ItemViewHolder<SoundClipUnit> holder, ClipHolder clipHolder, boolean andImport) {
      return new SoundClipDownloadCallback(this, holder, clipHolder, andImport);
   }

   @Override
   public void postDelayedTask(long delay) {
      isPaused = false;
      super.postDelayedTask(delay);
   }

   /**
    * Starts at the given page, with the array passed on to QueryCallback. Any clip type
    * other than 0 or 1 fails through loadCallback.
    */
   public final void batchQuerySoundClipsFromServer(int page, JSONArray array, LoadCallback loadCallback) {
      // Each call queues exactly one SoundClipTask for one page and keeps it in queryTask.
      int taskType;
      if (this.isBgm()) {
         taskType = SoundClipTask.bgmType;
      } else {
         if (!this.isSoundEffect()) {
            if (loadCallback != null) {
               loadCallback.onError(new InvalidParameterException("[batchQuerySoundClipsFromServer] Unexpected clip type."));
            }
            return;
         }
         taskType = SoundClipTask.dzType;
      }

      NetworkManager networkManager = NetworkManager.getInstance();
      this.queryTask = new SoundClipTask(networkManager, taskType, page, new QueryCallback(this, loadCallback, array, page));
      networkManager.addTask(this.queryTask);
   }

   /**
    * When this type's categories are already in memory, they are shown again with no load and
    * loadCallback is not called. Otherwise it creates the empty static maps that addCategories and
    * addContentClips dereference, then loads.
    */
   public final void loadCategories(LoadCallback loadCallback) {
      String typeKey = String.valueOf(this.clipType);
      if (categoryItems.get(typeKey) != null && categoryItems.get(typeKey).size() > 0) {
         this.showCategories(categoryItems.get(typeKey));
         this.postToUiQueue();
         return;
      }

      if (categoryItems.get(typeKey) == null) {
         categoryItems.put(typeKey, new LinkedHashMap<>());
      }

      if (clipsByCategory.get(typeKey) == null) {
         clipsByCategory.put(typeKey, new LinkedHashMap<>());
      }

      this.loadClips(loadCallback);
   }

   /**
    * Applies the cache file only when it matches the server response: a cached locale must match
    * ignoring case, and a cached publish date must be equal. If either key is absent, that check
    * passes. On a publish-date mismatch it also sets cacheStale and keeps the old list in
    * cachedClipLists for updateDownloadedMarks. Read or parse errors return false.
    */
   public final boolean loadFromCacheIfCurrent(ContentListResponse response, LoadCallback loadCallback) {
      File cacheFile = this.resolveCacheFile();
      if (cacheFile != null && cacheFile.exists()) {
         boolean loaded = true;
         try {
            JSONObject jsonObject = this.readCacheJson();
            if (jsonObject == null) {
               return false;
            }

            if (jsonObject.has("locale")) {
               String cachedLocale = jsonObject.getString("locale");
               String locale = response.getLocale();
               if (cachedLocale.toLowerCase().compareTo(locale.toLowerCase()) != 0) {
                  return false;
               }
            }

            if (jsonObject.has("publishDate")) {
               long publishDate = jsonObject.getLong("publishDate");
               if (response.getPublishDate() != publishDate) {
                  this.cacheStale = true;
                  cachedClipLists.put(String.valueOf(this.clipType), new ContentListResponse(jsonObject));
                  return false;
               }
            }

            this.applyContentList(new ContentListResponse(jsonObject), loadCallback);
         } catch (Exception e) {
            loaded = false;
         }
         return loaded;
      }
      return false;
   }

   public final void saveCacheAsync(JSONObject jsonObject) {
      executor.execute(new JsonCacheWriter(this, jsonObject));
   }

   @Override
   public void onItemChosen(AdapterView<?> adapterView, LibraryUnit unit, View view, long id) {
      if (unit == null) {
         return;
      }

      SoundClipUnit clip = (SoundClipUnit) unit;
      clip.saveNewFlag(false);
      if (this.playingClip == clip) {
         this.stopPreview();
         return;
      }

      this.stopPreview();
      this.dismissProgressDialog();
      if (!clip.isValidClip() && !App.isNetworkAvailable()) {
         App.showShortToast(R.string.network_not_available);
         return;
      }

      if (clip.isValidClip()) {
         this.playLocalPreview(clip);
      } else {
         this.streamPreview(clip);
      }
   }

   /**
    * Prepares synchronously from the file path. On failure it stops the half-built player and
    * retries through a file descriptor in playLocalStream.
    */
   public final void playLocalPreview(SoundClipUnit clip) {
      try {
         this.previewPlayer = new MediaPlayer();
         this.previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
         this.previewPlayer.setDataSource(clip.getClipFile().getPath());
         this.previewPlayer.setOnCompletionListener(this);
         this.previewPlayer.prepare();
         this.previewPlayer.start();
         this.setPlayingClip(clip);
      } catch (Throwable e) {
         Log.e(TAG, "Cannot preview local music", e);
         this.stopPreview();
         // Fall back to playing through a file descriptor
         this.playLocalStream(clip);
      }
   }

   /**
    * Listeners are detached first, so a released player cannot call back into this fragment. stop
    * throws IllegalStateException when the player never reached a stoppable state; that is only
    * logged, and release still runs.
    */
   public final void releasePlayer(MediaPlayer player) {
      player.setOnCompletionListener(null);
      player.setOnPreparedListener(null);
      player.setOnErrorListener(null);
      try {
         player.stop();
      } catch (IllegalStateException e) {
         Log.w(TAG, e.toString());
      }
      player.release();
   }

   /**
    * Posts the rows on the main thread, since addCategories can run off it.
    */
   public final void showCategories(Map<String, SoundClipUnit.ClipCategoryUnit> categories) {
      App.runOnMainThread(new AddCategoriesRunnable(this, categories));
   }

   // Marks clips missing from the cached list as new and rewrites the cache when the list changed
   public final void markNewClips(ArrayList<SoundClipUnit> list) {
      // Only category instances have a per-category cache.list; the root returns at once.
      if (this.isRootCategory()) {
         return;
      }

      File cacheFile = this.resolveCacheFile();
      if (cacheFile == null) {
         return;
      }

      // On the first visit it writes the cache and clears the flag for clips already on disk.
      if (!cacheFile.exists()) {
         this.writeClipListCache(list);
         for (SoundClipUnit clip : list) {
            File localFile = clip.getClipFile();
            if (localFile == null || !localFile.exists()) {
               continue;
            }
            clip.saveNewFlag(false);
         }
         return;
      }

      ArrayList<SoundClipUnit> cachedClips = this.readCachedClips();
      if (cachedClips == null) {
         return;
      }

      // Clips match on both source path and display name. Each match is removed, so duplicates
      // consume one cached entry each. Example: cache A,B,C and list A,B,D give D as new and C
      // left over, so the cache is rewritten.
      int newCount = 0;
      for (SoundClipUnit clip : list) {
         boolean found = false;
         Iterator<SoundClipUnit> iterator = cachedClips.iterator();
         while (iterator.hasNext()) {
            SoundClipUnit cachedClip = iterator.next();
            if (!clip.getSourcePath().equals(cachedClip.getSourcePath()) || !clip.getDisplayName().equals(cachedClip.getDisplayName())) {
               continue;
            }
            cachedClips.remove(cachedClip);
            found = true;
            break;
         }
         if (!found) {
            clip.saveNewFlag(true);
            newCount++;
         }
      }

      if (newCount > 0 || cachedClips.size() > 0) {
         this.deleteCacheFile();
         this.writeClipListCache(list);
      }
   }

   /**
    * Matches the clipType value tested by isBgm.
    */
   public static int getBgmType() {
      return 0;
   }

   /**
    * Row binder for clip lists: chooses which controls each row shows, reattaches running
    * downloads, and cancels them.
    */
   class ClipAdapter extends UnitViewHelper.PlainUnitAdapter<SoundClipUnit> {
      public final SoundClipLibraryFragment fragment = SoundClipLibraryFragment.this;

      public ClipAdapter() {
      }

      @Override
      public Object createViewHolder(View convertView) {
         return new SoundClipLibraryFragment.ClipHolder(convertView);
      }

      @Override
      public void bindItem(ItemBinder.ItemViewHolder<SoundClipUnit> holder) {
         super.bindItem(holder);
         ClipHolder fHolder = (ClipHolder)holder.tag;
         fHolder.thumbnail.setImageAlpha(255);
         fHolder.maskView.setVisibility(View.INVISIBLE);
         fHolder.playButton.setVisibility(View.VISIBLE);
         String captionLabel;
         DownloadTask task;
         // When a download for this source path is still running and the recycled caption is
         // non-empty, the task is reattached to this row with a callback that does not import.
         if (SoundClipLibraryFragment.accessDownloadTasks().containsKey(holder.item.getSourcePath())) {
            captionLabel = fHolder.captionView.getText().toString();
            if (captionLabel != null && !captionLabel.isEmpty()) {
               task = (DownloadTask)SoundClipLibraryFragment.accessDownloadTasks().get(holder.item.getSourcePath());
               holder.item.setClipInfo(task);
               task.setCallback(SoundClipLibraryFragment.accessCreateDownloadCallback(SoundClipLibraryFragment.this, holder, fHolder, false));
            }
         }

         fHolder.cancelButton.setOnClickListener(new ResetDownloadClickListener(this, fHolder, holder));
         // Row states, in priority order: unsupported (dimmed to alpha 64, all controls hidden),
         // downloading (cancel and progress shown), on disk (add button), and not downloaded
         // (download button).
         if (!holder.item.isValid()) {
            fHolder.thumbnail.setImageAlpha(64);
            fHolder.maskView.setVisibility(View.VISIBLE);
            fHolder.playButton.setVisibility(View.INVISIBLE);
            fHolder.addButton.setVisibility(View.INVISIBLE);
            fHolder.downloadButton.setVisibility(View.INVISIBLE);
            fHolder.cancelButton.setVisibility(View.INVISIBLE);
            fHolder.downloadProgress.setVisibility(View.INVISIBLE);
         } else if (holder.item.hasClipInfo()) {
            fHolder.addButton.setVisibility(View.INVISIBLE);
            fHolder.downloadButton.setVisibility(View.INVISIBLE);
            fHolder.cancelButton.setVisibility(View.VISIBLE);
            fHolder.downloadProgress.setVisibility(View.VISIBLE);
         } else if (holder.item.isValidClip()) {
            fHolder.addButton.setVisibility(View.VISIBLE);
            fHolder.downloadButton.setVisibility(View.INVISIBLE);
            fHolder.cancelButton.setVisibility(View.INVISIBLE);
            fHolder.downloadProgress.setVisibility(View.INVISIBLE);
            fHolder.addButton.setOnClickListener(new RemoveClickListener(this, holder));
         } else {
            fHolder.addButton.setVisibility(View.INVISIBLE);
            fHolder.downloadButton.setVisibility(View.VISIBLE);
            fHolder.cancelButton.setVisibility(View.INVISIBLE);
            fHolder.downloadProgress.setVisibility(View.INVISIBLE);
            fHolder.downloadButton.setOnClickListener(new EditClickListener(this, holder));
         }

         fHolder.captionView.setText(holder.item.getFileBase());
         long duration = holder.item.getDuration() / 1000L;
         if (duration < 1000L) {
            duration = 1000L;
         }

         fHolder.durationView.setText(StringUtils.formatDuration(duration));
         fHolder.artistView.setText("");
         // Background-music rows show composer and label, with the progress bar placed left of the
         // composer; the dividers may be absent from the layout, hence the null checks.
         if (holder.item.isBgm()) {
            fHolder.composerView.setVisibility(View.VISIBLE);
            if (fHolder.composerDivider != null) {
               fHolder.composerDivider.setVisibility(View.VISIBLE);
            }

            fHolder.labelView.setVisibility(View.VISIBLE);
            if (fHolder.labelDivider != null) {
               fHolder.labelDivider.setVisibility(View.VISIBLE);
            }

            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)fHolder.downloadProgress.getLayoutParams();
            param.addRule(RelativeLayout.LEFT_OF, R.id.library_unit_composer);
            fHolder.composerView.setText(holder.item.getSubtitle());
            fHolder.labelView.setText(holder.item.getTags());
         }

         // The lock icon appears only for clips with the new flag, showing music_lock while
         // unlocked is true and music_unlock otherwise.
         if (holder.item.isNewFlag()) {
            fHolder.lockView.setVisibility(View.VISIBLE);
            fHolder.lockView.setImageResource(SoundClipLibraryFragment.accessUnlocked(SoundClipLibraryFragment.this) ? R.drawable.music_lock : R.drawable.music_unlock);
         } else {
            fHolder.lockView.setVisibility(View.GONE);
         }

         fHolder.newIconView.setVisibility(holder.item.isNewClip()? View.VISIBLE : View.INVISIBLE);
         boolean playing = SoundClipLibraryFragment.accessPlayingClip(SoundClipLibraryFragment.this) != SoundClipLibraryFragment.accessEmptyClip() && holder.item == SoundClipLibraryFragment.accessPlayingClip(SoundClipLibraryFragment.this);
         ((ViewSwitcher) fHolder.playButton).setDisplayedChild(playing ? 1 : 0);
      }

      @Override
      public void setSelectedState(ItemBinder.ViewHolder<SoundClipUnit> holder, boolean selected) {
         super.setSelectedState(holder, selected);
         ClipHolder fHolder = (ClipHolder)holder.tag;
         fHolder.addButton.setEnabled(selected);
         fHolder.downloadButton.setEnabled(selected);
      }

      /**
       * Cancels the task and removes it from the shared downloadTasks map, so later binds do not
       * reattach it. It then clears the clip's task, deselects the row, and resets its download
       * display.
       */
      public void cancelDownload(ItemBinder.ItemViewHolder<SoundClipUnit> holder) {
         if (holder.item.getClipInfo() != null) {
            holder.item.getClipInfo().cancel();
         }

         if (SoundClipLibraryFragment.accessDownloadTasks().containsKey(holder.item.getSourcePath())) {
            SoundClipLibraryFragment.accessDownloadTasks().remove(holder.item.getSourcePath());
         }

         holder.item.setClipInfo(null);
         this.setSelectedState(holder, false);
         this.resetDownload(holder);
      }
   }

   /**
    * View lookups done once per recycled row; composerDivider and labelDivider can be null when
    * the layout lacks them.
    */
   static class ClipHolder extends UnitViewHelper.AddUnitAdapter.AddUnitHolder {
      public final TextView captionView;
      public final ImageView maskView;
      public final TextView durationView;
      public final TextView artistView;
      public final ImageView downloadButton;
      public final ImageView cancelButton;
      public final ProgressBar downloadProgress;
      public final TextView composerView;
      public final TextView labelView;
      public final ImageView lockView;
      public final View composerDivider;
      public final View labelDivider;
      public final ImageView newIconView;

      public ClipHolder(View convertView) {
         super(convertView);
         this.captionView = (TextView)convertView.findViewById(R.id.library_unit_caption);
         this.maskView = (ImageView)convertView.findViewById(R.id.library_unit_mask);
         this.durationView = (TextView)convertView.findViewById(R.id.library_unit_duration);
         this.artistView = (TextView)convertView.findViewById(R.id.library_unit_artist);
         this.downloadButton = (ImageView)convertView.findViewById(R.id.library_unit_download);
         this.cancelButton = (ImageView)convertView.findViewById(R.id.library_unit_cancel);
         this.downloadProgress = (ProgressBar)convertView.findViewById(R.id.progress_bar_download);
         this.composerView = (TextView)convertView.findViewById(R.id.library_unit_composer);
         this.labelView = (TextView)convertView.findViewById(R.id.library_unit_label);
         this.lockView = (ImageView)convertView.findViewById(R.id.library_unit_lock);
         this.composerDivider = convertView.findViewById(R.id.divider_unit_composer);
         this.labelDivider = convertView.findViewById(R.id.divider_unit_label);
         this.newIconView = (ImageView)convertView.findViewById(R.id.library_unit_new_icon);
      }
   }

   /**
    * Binds category tiles: a type-specific mask, a new badge driven by the category's new flag,
    * and the folder background instead of the plain one.
    */
   class CategoryAdapter extends UnitViewHelper.LabeledUnitAdapter<SoundClipUnit.ClipCategoryUnit> {
      public CategoryAdapter() {
      }

      @Override
      public Object createViewHolder(View convertView) {
         return new SoundClipLibraryFragment.CategoryHolder(convertView);
      }

      @Override
      public void bindItem(ItemBinder.ItemViewHolder<SoundClipUnit.ClipCategoryUnit> holder) {
         super.bindItem(holder);
         CategoryHolder viewHolder = (CategoryHolder)holder.tag;
         if (holder.item.isBgm()) {
            viewHolder.maskView.setImageResource(R.drawable.bgm_clip_category_mask);
         } else if (holder.item.isDz()) {
            viewHolder.maskView.setImageResource(R.drawable.btn_sound_clip_category_mask);
         }

         viewHolder.newView.setVisibility(holder.item.isNewFlag()? View.VISIBLE : View.INVISIBLE);
         viewHolder.backgroundView.setVisibility(View.INVISIBLE);
         viewHolder.folderBackgroundView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * View lookups for a category tile, done once per recycled view.
    */
   public static class CategoryHolder extends UnitViewHelper.LabeledUnitAdapter.LabeledUnitHolder {
      public final TextView captionView;
      public final ImageView maskView;
      public final ImageView newView;
      public final ImageView backgroundView;
      public final ImageView folderBackgroundView;

      public CategoryHolder(View convertView) {
         super(convertView);
         this.captionView = (TextView)convertView.findViewById(R.id.library_unit_caption);
         this.maskView = (ImageView)convertView.findViewById(R.id.library_unit_mask);
         this.newView = (ImageView)convertView.findViewById(R.id.library_unit_new);
         this.backgroundView = (ImageView)convertView.findViewById(R.id.library_unit_background);
         this.folderBackgroundView = (ImageView)convertView.findViewById(R.id.library_unit_Folder_background);
      }
   }
}
