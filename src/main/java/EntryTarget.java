/**
 * Callback that receives a server response payload string, implemented by the archive and wait
 * forms.
 */
public interface EntryTarget {
  void onPayload(String str);
}
