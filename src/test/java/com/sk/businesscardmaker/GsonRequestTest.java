/*
 * Sends a catalog request as a GsonRequest through the MyVolley queue and checks which listener
 * receives the outcome. The success and error listeners append to the two lists, and send blocks
 * for up to ten seconds until either list is non-empty, so each test reads the outcome of its
 * single request.
 */
package com.sk.businesscardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.sk.businesscardmaker.networking.model.CatalogItem;
import com.sk.businesscardmaker.networking.model.GetAllCatalogResponse;
import com.sk.businesscardmaker.networking.model.PageRequest;
import com.zenmetor.networklibrary.GsonRequest;
import com.zenmetor.networklibrary.MyVolley;
import com.zenmetor.networklibrary.VolleyErrorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiEndpoints;
import standin.StandInServer;

/** The networking base: a typed GsonRequest through MyVolley, as the pickers send the catalog request. */
@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {
    /**
     * Filled by the success listener; read only after send returns.
     */
    private final List<GetAllCatalogResponse> responses = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();

    @Before
    public void setUp() {
        StandInServer.start();
    }

    /**
     * The body is the PageRequest serialised by Gson, and the Authorization header carries a guest
     * bearer token; GetAllCatalogResponse.class is the type the answer is parsed into.
     */
    private void send(int subCategoryId) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PageRequest request = new PageRequest();
        request.setSubCategoryId(subCategoryId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer guest");
        MyVolley.getInstance(context).addRequest(new GsonRequest<>(ApiEndpoints.catalogEndpoint,
                new Gson().toJson(request), GetAllCatalogResponse.class, headers, responses::add, errors::add));
        // The return value is ignored; a timeout shows up in the tests' assertions on the list
        // sizes.
        Screens.waitUntil(() -> !responses.isEmpty() || !errors.isEmpty(), 10000);
    }

    @Test
    public void catalogsOfTheGraphicsSubCategoryArriveInTheResponseModel() throws Exception {
        // The id comes from the app's string resource, so the test asks for the same sub category
        // as the app.
        send(Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.graphics_sub_cat_id)));

        assertEquals(0, errors.size());
        List<String> names = new ArrayList<>();
        for (CatalogItem item : responses.get(0).getCatalogItems()) names.add(item.getName());
        // Names are compared in order, Badges before Icons Pro.
        assertEquals(List.of("Badges", "Icons Pro"), names);
    }

    @Test
    public void anAnswerOtherThanCode200ReachesTheErrorListener() throws Exception {
        // Sub category 999 has no catalogs, so the answer goes to the error listener and responses
        // stays empty.
        send(999);

        assertTrue(responses.isEmpty());
        assertEquals(1, errors.size());
        // the message the app's error listeners show
        assertEquals("No catalogs for sub_category_id 999", VolleyErrorHelper.getMessage(errors.get(0)));
    }
}
