package ie.dalmetix.controller.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renvolia.framework.controller.MainApplication;

import ie.dalmetix.R;

public class PodcastUsageActivity extends AppCompatActivity {

    // --------- Instance Variables ---------

    private MainApplication shuffleApp;

    /**
     * Opens On Demand and then closes this screen.
     */
    private Button btnGotIt; // go to On Demand

    private TextView txtGoBack;
    private ImageView imgClose;

    // ------- Listeners and Handlers ---------

    // btnGotIt click listener
    public View.OnClickListener onGotItClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // start On Demand
            shuffleApp.startOnDemand();
            // finish activity
            finish();
        }
    };

    // button click listener for back bottom and close button (back top)
    public View.OnClickListener onGoBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    // --------- Methods ---------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view
        setContentView(R.layout.activity_podcast_usage);

        // store reference to the application
        shuffleApp = MainApplication.getInstance();

        // attach objects
        btnGotIt = (Button) findViewById(R.id.btnGotIt);
        txtGoBack = (TextView) findViewById(R.id.txtGoBack);
        imgClose = (ImageView) findViewById(R.id.imgClose);

        // add listeners
        btnGotIt.setOnClickListener(onGotItClickListener);
        txtGoBack.setOnClickListener(onGoBackClickListener);
        // The bottom text and the top close icon share one listener, and both only close this
        // screen.
        imgClose.setOnClickListener(onGoBackClickListener);
    }

}
