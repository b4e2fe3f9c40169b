/*
 * Holds a name, a value and a list of strings copied from an optional JSON array, all read back
 * through getters.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class ConfigItem {
   private String name;
   private String value;
   private List<String> items = new ArrayList<>();

   public String getValue() {
      return this.value;
   }

   /**
    * A null or empty array leaves items as an empty list; otherwise each entry is added through
    * optString, keeping the array's order and length.
    */
   public ConfigItem(String name, String value, JSONArray array) {
      this.name = name;
      this.value = value;
      if (array != null && array.length() > 0) {
         for (int i = 0; i < array.length(); ++i) {
            this.items.add(array.optString(i));
         }
      }

   }

   public String getName() {
      return this.name;
   }

   public List<String> getItems() {
      return this.items;
   }
}
