package fendelor.util;

/**
 * Notified by an Observable with the changed object and an identifier of the change.
 */
public interface Observer
{
   /**
    * @param observed_object
    * @param change_id
    */
   public void update(Observable observed_object,Object change_id);
}
