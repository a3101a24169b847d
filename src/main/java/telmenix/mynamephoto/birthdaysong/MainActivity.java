/*
 * Wires the two buttons of the home layout to explicit intents. The create button starts the flow
 * at EnterName, and mywork opens MyWork. Neither click passes any data along, and the screen keeps
 * no state of its own between clicks.
 */
package telmenix.mynamephoto.birthdaysong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen: make a new video, or see the videos made before.
 */
public class MainActivity extends AppCompatActivity {
    Button create, mywork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        create = (Button) findViewById(R.id.create);
        mywork = (Button) findViewById(R.id.mywork);

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), EnterName.class));
            }
        });

        mywork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), MyWork.class));
            }
        });
    }
}
