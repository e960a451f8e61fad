package org.lormetro.staffqr.data.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.lormetro.staffqr.data.EventtoContract;
import org.lormetro.staffqr.data.EventtoProvider;
import org.lormetro.staffqr.data.network.NetworkOperations;
import org.lormetro.staffqr.data.network.NetworkTools.OperationStatus;
import org.lormetro.staffqr.data.network.NetworkUtils;
import org.lormetro.staffqr.data.parcelable.EventItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulls events and their sessions from the API and replaces the provider's event and session rows
 * in one batch: deletions first, then inserts.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

        public SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
    }

    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
    }

    /**
     * Every insert and delete is only collected during the network calls. Nothing touches the
     * provider until the batch is applied at the end.
     */
    @Override
    public void onPerformSync(Account account,
                              Bundle extras,
                              String authority,
                              ContentProviderClient provider,
                              SyncResult syncResult)  {
        try{
            final ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            /* me refiero a esta lista de tareas para borrar:
            este arraylist recibe cada una de las instrucciones de borrado y luego
            podremos enviarlo a ejecutar todo de un solo jalon con el applyBatch
             */
            final ArrayList<ContentProviderOperation> deleteTasks = new ArrayList<>();

            //obtenemos la informacion
            Bundle bundle_dataEvent = getDataEvent(operations, deleteTasks);

            // The batch goes through this resolver. Its deletions run first, because in the reverse
            // order the freshly inserted rows would be removed along with the old ones.
            ContentResolver contentResolver = getContext().getContentResolver();

            // Bundle.getInt returns 0, SUCCESS, for an absent key. getDataEvent stores a status only
            // on failure (APP_ERROR for IOException, SERVER_ERROR for JSONException), so SUCCESS
            // here means the events request was read and parsed.
            if(bundle_dataEvent.getInt(OperationStatus.KEY_STATUS) == OperationStatus.SUCCESS){
                ArrayList<EventItem> eventItems = bundle_dataEvent.getParcelableArrayList(NetworkUtils.KEY_EVENTS_LIST);

                // Sessions are fetched with one request per event, one after another on this sync
                // thread.
                for(int i = 0, l = eventItems.size(); i<l; i++){
                    getSessionData(eventItems.get(i).getEventId(),
                            operations, deleteTasks);
                }
            }

            //ahora ejecutamos las tareas de borrado
            //para mantener la informacion frezca y no guardar datos de eventos
            //o sesiones antiguos, y por fin guardamos todos los registros, en un solo lote
            deleteTasks.addAll(operations);
            contentResolver.applyBatch(EventtoProvider.CONTENT_AUTHORITY, deleteTasks);
        }catch (NullPointerException | RemoteException | OperationApplicationException e){
            // The provider applies the batch in one transaction, so a failure here keeps the old
            // rows. The sync is reported as failed.
            e.printStackTrace();
            syncResult.databaseError = true;
        }
    }

    /**
     * Queues the event inserts, the event delete and the delete of the sessions of events no longer
     * listed. Returns events_list when statusCode is 1,
     * operation_status on a network or parse failure, and an empty bundle for any other
     * statusCode. A parse error partway through drops the inserts already queued and does not
     * queue the deletes, so the stored rows stay.
     */
    private Bundle getDataEvent(ArrayList<ContentProviderOperation> operations,
                                ArrayList<ContentProviderOperation> deleteTasks){
        Bundle bundle = new Bundle();
        JSONObject jsonResult;

        try {
            //obtenemos el evento de la Api
            String string_event =
                    NetworkOperations.getEvents(NetworkUtils.getUserId(getContext()));
            jsonResult = new JSONObject(string_event);

            //tenemos el statusCode?: sin 1, no es respuesta estándar de eventto
            if(jsonResult.getInt("statusCode") == 1){
                // Only a statusCode of 1 gets here. A missing or non-numeric statusCode throws
                // JSONException, which gives SERVER_ERROR.
                JSONObject resultset = jsonResult.getJSONObject("resultset");
                JSONArray array = resultset.getJSONArray("eventos");

                int array_length = array.length();
                String[] event_ids = new String[array_length];
                ArrayList<EventItem> array_list_event = new ArrayList<>();

                for (int i = 0; i< array_length; i++){
                    JSONObject object = array.getJSONObject(i);

                    // A missing or mistyped required field throws JSONException and stops the
                    // whole events parse. Only email is optional and defaults to empty.
                    long event_id = object.getLong("id_eve");
                    event_ids[i] = String.valueOf(event_id);
                    String event_name = object.getString("eve_nombre");
                    // No location is read from the response: it is always empty in the item and
                    // is not written to the provider.
                    String event_location = "";
                    String event_start_date = object.getString("eve_fecha_ini");
                    String event_end_date = object.getString("eve_fecha_fin");
                    String event_image_url = object.getString("eve_imagen");
                    int event_active = object.getInt("eve_activo");
                    String event_email = object.optString("eve_email", "");

                    // The item takes active as a boolean (1 is true, anything else false), while
                    // the provider row below keeps the raw integer.
                    array_list_event.add(new EventItem(event_id, event_name, event_location, event_start_date,
                            event_end_date, event_image_url, event_active == 1, event_email));

                    // Android's org.json getString turns a JSON null into the text "null". Name
                    // and image URL map that back to empty, while the dates are stored as
                    // received.
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(EventtoContract.Event.CONTENT_URI)
                            .withValue("event_id", event_id)
                            .withValue("event_name",
                                    event_name.equals("null") ? "" : event_name)
                            .withValue("event_start_date", event_start_date)
                            .withValue("event_end_date", event_end_date)
                            .withValue("event_image_url",
                                    event_image_url.equals("null") ? "" : event_image_url)
                            .withValue("event_active", event_active)
                            .withValue("event_email", event_email);

                    // The event delete is queued after the loop, so a response with zero events
                    // still clears the stored events.
                    operations.add(builder.build());
                }

                //mensaje de borrado
                deleteTasks.add(ContentProviderOperation.newDelete(EventtoContract.Event.CONTENT_URI)
                        .withSelection("", null)
                        .build());
                // Sessions are deleted per event, so those of events no longer listed go here.
                deleteTasks.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                        .withSelection("fk_event_id NOT IN ("
                                + TextUtils.join(",", Collections.nCopies(array_length, "?")) + ")", event_ids)
                        .build());

                // An empty list is still stored, so the caller's loop sees zero items rather than
                // a missing key.
                bundle.putParcelableArrayList(NetworkUtils.KEY_EVENTS_LIST, array_list_event);
            }

        } catch (IOException e) {
            e.printStackTrace();
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.APP_ERROR);
        } catch (JSONException e) {
            e.printStackTrace();
            operations.clear();
            bundle.putInt(OperationStatus.KEY_STATUS, OperationStatus.SERVER_ERROR);
        }

        return bundle;
    }

    /**
     * Queues the inserts and the session delete for one event. An IOException or JSONException for
     * this event is logged and drops its queued inserts, so its stored sessions stay, and the
     * remaining events still run.
     */
    private void getSessionData(long event_id, ArrayList<ContentProviderOperation> operations,
                                ArrayList<ContentProviderOperation> deleteTasks){
        final int firstInsert = operations.size();
        String string_session;
        JSONObject json_object_response;

        try {
            string_session = NetworkOperations.getSessions(event_id);
            json_object_response = new JSONObject(string_session);

            // A delete of this event's sessions is queued when it answers with statusCode 1. All
            // deletes run before any insert.
            if(json_object_response.getInt("statusCode") == 1){
                JSONObject resultset = json_object_response.getJSONObject("resultset");
                JSONArray array_session = resultset.getJSONArray("sesiones");

                int array_session_length = array_session.length();
                for (int j = 0; j < array_session_length; j++){
                    JSONObject object_session = array_session.getJSONObject(j);

                    // Every session field is required here. One missing field abandons this
                    // event's sessions, dropping the inserts already queued and not queuing the
                    // delete.
                    long session_id = object_session.getLong("pk_session");
                    String session_date = object_session.getString("start_date");
                    String session_name = object_session.getString("name_es");
                    String session_start_time = object_session.getString("start_time");
                    String session_end_time = object_session.getString("end_time");
                    String session_room = object_session.getString("room_es");
                    int session_status = object_session.getInt("status");

                    // Each session row carries its event id as fk_event_id. Text received as JSON
                    // null is stored as empty, and status goes to session_active unchanged.
                    ContentProviderOperation.Builder builder = ContentProviderOperation
                            .newInsert(EventtoContract.Session.CONTENT_URI)
                            .withValue("fk_event_id", event_id)
                            .withValue("session_id", session_id)
                            .withValue("session_date",
                                    session_date.equals("null") ? "" : session_date)
                            .withValue("session_name",
                                    session_name.equals("null") ? "" : session_name)
                            .withValue("session_start",
                                    session_start_time.equals("null") ? "" : session_start_time)
                            .withValue("session_end",
                                    session_end_time.equals("null") ? "" : session_end_time)
                            .withValue("session_room",
                                    session_room.equals("null") ? "" : session_room)
                            .withValue("session_active",
                                    session_status);
                    operations.add(builder.build());
                }

                //mensaje de borrado
                deleteTasks.add(ContentProviderOperation.newDelete(EventtoContract.Session.CONTENT_URI)
                        .withSelection("fk_event_id = ?", new String[]{String.valueOf(event_id)})
                        .build());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            operations.subList(firstInsert, operations.size()).clear();
        }
    }

}//fin del AbstractThreadedSyncAdapter
