/*
 * Sends the files listed by FileUtils one at a time through ChunkParser, in chunks of up to 100
 * KB. start() sorts the files by type priority and age into pendingFiles, then processQueue takes
 * files from the front until the list is empty, which clears running. Files of an unknown type are
 * deleted, files of one type must parse as non-empty JSON first, and a fully sent file is deleted.
 * The response for one type can also delete related session files. stop() empties the list and
 * disconnects the parser, and uploadSettings shares the parser lock.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class UploadQueue {
   /**
    * True from start() until processQueue finds the list empty; stop() alone does not clear it.
    */
   private boolean running;
   /**
    * Guarded by its own monitor because stop() may clear it while processQueue is taking files.
    */
   private List<File> pendingFiles;
   /**
    * Uploads and settings fetches synchronize on it, so only one request uses it at a time.
    */
   private ChunkParser parser;
   private static UploadQueue instance;

   /**
    * Sorts by ascending priority number, then by older lastModified. A log file (1) comes before a
    * png (5), two pngs are ordered oldest first, and unknown types (0) come before all known ones.
    */
   private void sortPendingFiles() {
      List<File> files = FileUtils.listFiles();
      // Order by file type priority first, then oldest file first
      Collections.sort(files, new Comparator<File>() {
         @Override
         public int compare(File first, File second) {
            int result = -1;
            int firstPriority = UploadQueue.this.priorityOf(FileNameUtil.getType(first.getName()));
            int secondPriority = UploadQueue.this.priorityOf(FileNameUtil.getType(second.getName()));
            if(firstPriority < secondPriority) {
               result = -1;
            } else if(firstPriority > secondPriority) {
               result = 1;
            } else if(first.lastModified() < second.lastModified()) {
               result = -1;
            } else if(first.lastModified() > second.lastModified()) {
               result = 1;
            } else {
               result = 0;
            }

            return result;
         }
      });
      // The initial capacity assumes about 50 characters per name; the builder grows if names are
      // longer.
      StringBuilder names = new StringBuilder(files.size() * 50);

      for(File file : files) {
         names.append(file.getName() + AppseeBackgroundUploader.g(""));
      }

      Logger.logMessage(AppseeBackgroundUploader.g("") + names, 1);
      synchronized(this.pendingFiles) {
         this.pendingFiles.clear();
         this.pendingFiles.addAll(files);
      }
   }

   private boolean isPrioritized(String type) {
      return this.priorityOf(type) > 0;
   }

   /**
    * log maps to 1, png to 5 and ico to 6. Anything unmatched is logged and gets 0, which
    * isPrioritized treats as unknown.
    */
   private int priorityOf(String type) {
      int priority = 0;
      if(type.equals("log")) {
         priority = 1;
      } else if(type.equals("")) {
         priority = 2;
      } else if(type.equals("")) {
         priority = 3;
      } else if(type.equals("")) {
         priority = 4;
      } else if(type.equals("png")) {
         priority = 5;
      } else if(type.equals("ico")) {
         priority = 6;
      } else {
         Logger.logMessage(AppseeBackgroundUploader.g("") + type, 1);
      }

      return priority;
   }

   /**
    * Each file is removed under the lock and handled outside it, so stop() can empty the list
    * during an upload and the loop ends after the current file. Missing files are skipped, unknown
    * types and invalid JSON are deleted, and the rest are uploaded. An exception is reported and
    * leaves the file on disk.
    */
   private void processQueue() {
      while(true) {
         File file;
         synchronized(this.pendingFiles) {
            if(this.pendingFiles.isEmpty()) {
               Logger.logMessage(AppseeBackgroundUploader.g(""), 2);
               // Cleared in the same locked step that sees the list empty, so start() can run
               // again afterwards.
               this.running = false;
               break;
            }

            file = this.pendingFiles.get(0);
            this.pendingFiles.remove(0);
         }

         if(!file.exists()) {
            Logger.logMessage(AppseeBackgroundUploader.g("") + file.getName() + AppseeBackgroundUploader.g(""), 1);
         } else if(!this.isPrioritized(FileNameUtil.getType(file.getName()))) {
            Logger.logMessage(AppseeBackgroundUploader.g("") + file.getName(), 1);
            FileUtils.delete(file);
         } else if(FileNameUtil.getType(file.getName()).equals("") && !this.isValidJson(file)) {
            Logger.logMessage(AppseeBackgroundUploader.g("") + file.getName(), 1);
            FileUtils.delete(file);
         } else {
            try {
               JSONObject response = this.parseFile(file);
               if(FileNameUtil.getType(file.getName()).equals("")) {
                  this.deleteFinished(response, FileNameUtil.getSessionId(file.getName()));
               }
            } catch (Exception e) {
               ErrorReporter.report(e, AppseeBackgroundUploader.g("") + file.getName());
            }
         }
      }

   }

   /**
    * The key defaults to the session id in the name. Log files and the current recording use the
    * app key instead, and png files use the part of the name before the separator. With a null key
    * nothing is sent, null is returned and the file is kept.
    */
   private JSONObject parseFile(File file) throws IOException {
      JSONObject result = null;
      long length = file.length();
      Logger.logMessage(AppseeBackgroundUploader.g("") + file.getName() + AppseeBackgroundUploader.g(""), 2);
      String key = FileNameUtil.getSessionId(file.getName());
      if(FileNameUtil.getType(file.getName()).equals("log") || this.isCurrentSession(file.getName())) {
         key = AppSettings.getInstance().getAppKey();
      }

      if(FileNameUtil.getType(file.getName()).equals("png")) {
         key = file.getName().split(AppseeBackgroundUploader.g(""))[0];
      }

      if(key == null) {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      } else if(!Config.getInstance().isEnabled() || !this.isUploadable(file.getName()) || AppSettings.getInstance().isUploadAllowed()) {
         boolean failed = false;
         long offset = 0L;

         // Send the file in chunks of at most 100 KB
         for(byte[] chunk = FileUtils.readChunk(file, 0L, 102400L); chunk != null && chunk.length > 0 && !failed; chunk = FileUtils.readChunk(file, offset, 102400L)) {
            // Checked before every chunk, so losing the connection mid-file returns null and keeps
            // the file for a later run.
            if(this.isUploadable(file.getName()) && AppSettings.getInstance().isWifiOnly() && NetworkMonitor.currentState() != NetworkState.CONNECTED) {
               Logger.logMessage(AppseeBackgroundUploader.g(""), 2);
               return null;
            }

            if(offset >= length) {
               Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
               return null;
            }

            Logger.logMessage(AppseeBackgroundUploader.g("") + file.getName() + AppseeBackgroundUploader.g("") + offset + AppseeBackgroundUploader.g("") + length, 1);
            synchronized(this.parser) {
               try {
                  result = this.parser.uploadChunk(chunk, key, file.getName(), offset, length);
               } catch (Exception e) {
                  failed = true;
                  ErrorReporter.report(e, AppseeBackgroundUploader.g(""), false);
               }
            }

            offset += chunk.length;
         }

         // The file is deleted only after every chunk succeeded; result holds the response to the
         // last chunk.
         if(!failed) {
            FileUtils.delete(file);
         } else {
            result = null;
         }
      } else {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 2);
      }

      return result;
   }

   /**
    * True only for files that are not the current recording and whose type matches one of the two
    * listed types.
    */
   private boolean isUploadable(String fileName) {
      boolean uploadable = false;
      if(!this.isCurrentSession(fileName)) {
         String type = FileNameUtil.getType(fileName);
         if(type.equals("") || type.equals("")) {
            uploadable = true;
         }
      }

      return uploadable;
   }

   /**
    * An empty object is thrown as a JSONException so that it takes the same report-and-false path
    * as unparseable text.
    */
   private boolean isValidJson(File file) {
      boolean valid = false;

      try {
         JSONObject json = new JSONObject(FileUtils.readFile(file));
         if(json != null && json.length() == 0) {
            throw new JSONException(AppseeBackgroundUploader.g(""));
         }

         valid = true;
      } catch (JSONException e) {
         ErrorReporter.report(e, AppseeBackgroundUploader.g("") + file.getAbsoluteFile() + AppseeBackgroundUploader.g("") + AppSettings.getInstance().getAppKey());
      }

      return valid;
   }

   /**
    * Acts only when a response exists and its flag is false or missing. It then deletes up to two
    * sibling files whose names come from the session id, skipping any that findFile does not
    * return.
    */
   private void deleteFinished(JSONObject response, String sessionId) {
      if(response != null && !response.optBoolean(AppseeBackgroundUploader.g(""), false)) {
         Logger.logMessage(AppseeBackgroundUploader.g("") + sessionId, 1);
         File file = FileUtils.findFile(sessionId + AppseeBackgroundUploader.g("") + "");
         if(file != null) {
            FileUtils.delete(file);
         }

         file = FileUtils.findFile(sessionId + AppseeBackgroundUploader.g("") + "");
         if(file != null) {
            FileUtils.delete(file);
         }
      }

   }

   private UploadQueue() {
      this.running = false;
      this.parser = new ChunkParser();
      this.pendingFiles = new ArrayList<>();
   }

   public static synchronized UploadQueue getInstance() {
      if(instance == null) {
         instance = new UploadQueue();
      }

      return instance;
   }

   /**
    * Runs on the caller's thread and returns only once the queue is empty; a second call while
    * running just logs.
    */
   public void start() {
      if(this.running) {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      } else {
         this.running = true;
         this.sortPendingFiles();
         this.processQueue();
      }
   }

   /**
    * Clearing the list makes processQueue stop after its current file, and disconnecting the
    * parser affects the upload in progress; running stays true until the loop sees the empty list.
    */
   public void stop() {
      Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      if(!this.running) {
         Logger.logMessage(AppseeBackgroundUploader.g(""), 1);
      } else {
         synchronized(this.pendingFiles) {
            this.pendingFiles.clear();
         }

         this.parser.disconnect();
      }
   }

   /**
    * Refused while the queue runs. On success it resets Diagnostics, saves the fetched settings
    * and then starts a session outside the parser lock. Any failure is reported, cleans up the
    * session and flushes Diagnostics.
    */
   public void uploadSettings() throws JSONException {
      if(this.running) {
         ErrorReporter.report(AppseeBackgroundUploader.g(""));
      } else {
         String apiKey = AppSettings.getInstance().getApiKey();

         try {
            synchronized(this.parser) {
               JSONObject settings = this.parser.fetchSettings(apiKey);
               Diagnostics.reset();
               Logger.logMessage(AppseeBackgroundUploader.g("") + settings.toString(), 1);
               AppSettings.getInstance().save(settings);
            }

            SessionController.getInstance().startSession();
         } catch (Exception e) {
            ErrorReporter.report(e, AppseeBackgroundUploader.g(""), false);
            SessionController.getInstance().cleanup();
            Diagnostics.flush();
         }

      }
   }

   /**
    * Compares the whole file name, ignoring case, with the recorder's current output path.
    */
   private boolean isCurrentSession(String fileName) {
      return fileName.equalsIgnoreCase(ColorBarRecorder.getOutputPath());
   }
}
