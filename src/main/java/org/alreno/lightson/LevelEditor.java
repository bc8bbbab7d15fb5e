/*
 * Lets the user draw a new puzzle on a square grid and save it as XML. Choosing a size in the
 * spinner builds a fresh Lights grid and starts the FIELD phase, where taps toggle whether a cell
 * exists. The first Next press switches to the LIGHTS phase, where each tap presses a cell through
 * redrawGrid and records it, and Back undoes the last press. A second Next press exports size,
 * solution and field through XmlFileCreator.
 */
package org.alreno.lightson;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class LevelEditor extends Activity {

    private ImageAdapter adapter;
    GridView gridview;
    Lights lights;
    int numRows;
    int numColumns;
    private int imgWidth = -1;
    private int imgHeight = -1;
    /**
     * Cell positions pressed in the LIGHTS phase, in order, kept as strings ready to be joined
     * with spaces.
     */
    ArrayList<String> solution;

    enum EditorState {
        FIELD, LIGHTS
    };

    /**
     * Phase that decides what grid taps and the Next button do; reset to FIELD on every size
     * selection.
     */
    EditorState state = EditorState.FIELD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.level_editor);

        Spinner spinner = (Spinner) findViewById(R.id.level_spinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(this, R.array.levels_array,
                android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Selecting a size discards any work in progress: new solution, new grid, new
                // adapter.
                solution = new ArrayList<String>();
                state = EditorState.FIELD;
                // The spinner item text is the side length, so rows and columns are always equal.
                numColumns = numRows = Integer.parseInt(parent.getItemAtPosition(pos).toString());
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                lights = new Lights(numRows, numColumns);

                imgWidth = width / numColumns;
                // Cells start square at screen width over columns; on a 720 by 1280 screen with 5
                // columns that is 144 by 144.
                imgHeight = imgWidth;

                // Handling get height of screen
                if (numRows * imgHeight > height) {
                    // When square cells would be too tall, height sets the size and width shrinks
                    // to 90 percent: a 1280 by 720 screen with 5 rows gives cells 144 high and 129
                    // wide.
                    imgHeight = height / numRows;
                    imgWidth = (int) (imgHeight * 0.9);
                }
                adapter = new ImageAdapter(getApplicationContext(), lights, imgWidth, imgHeight);
                gridview = (GridView) findViewById(R.id.lvl_grid);
                gridview.setAdapter(adapter);
                gridview.setNumColumns(numColumns);
                gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                        Light l = adapter.getLight(position);
                        l.toggleVisible();
                        ImageView iv = (ImageView) v;
                        // The item id is the drawable for the light's new state, so the cell
                        // redraws without rebuilding the adapter.
                        iv.setImageResource((int) adapter.getItemId(position));
                    }

                });
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Button bt = (Button) findViewById(R.id.next_button);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (state == EditorState.FIELD) {

                    state = EditorState.LIGHTS;

                    ((Button) v).setText("Save");

                    // Replaces the FIELD listener, so from now on taps press lights instead of
                    // changing the grid's shape.
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                            redrawGrid(position, true);
                        }
                    });
                } else {
                    if (state == EditorState.LIGHTS) {

                        StringBuilder str = new StringBuilder();
                        for (String s : solution) {

                            // Each position is followed by one space, so the saved solution ends
                            // with a space, like "3 5 ".
                            str.append(s + " ");
                        }

                       XmlFileCreator.exportLevelToXML(getApplicationContext(),String.valueOf(numColumns),str.toString(),lights.toString());
                    }
                }
            }

        });

        bt = (Button) findViewById(R.id.back_button);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (state == EditorState.LIGHTS && !solution.isEmpty()) {
                    // Pops the last recorded press and toggles that cell again without recording
                    // it, which undoes the press.
                    String position = solution.remove(solution.size() - 1);
                    redrawGrid(Integer.parseInt(position), false);
                }
            }
        });
    }

    /**
     * Toggles the light at position and records the position when toggle returns true and
     * updateSolution is set. It then shows the solution list and redraws the cell and each
     * orthogonal neighbour from its current light state.
     */
    private void redrawGrid(int position, boolean updateSolution) {
        TextView tv = (TextView) findViewById(R.id.editor_textview);
        Light l = adapter.getLight(position);
        boolean isOn = l.toggle();
        if (isOn && updateSolution) {
            solution.add(String.valueOf(position));
        }
        StringBuilder str = new StringBuilder();
        for (String s : solution) {

            str.append(s + " ");
        }
        tv.setText(str.toString());

        // getChildAt counts from the first visible child, so position matches the child index only
        // while the grid shows its first cell at the top.
        ImageView iv = (ImageView) gridview.getChildAt(position);
        iv.setImageResource((int) adapter.getItemId(position));

        // Both values are derived with numRows; on the square grid, position 7 of 3 gives row 2
        // and column 1.
        int row = position / numRows;
        int column = -numRows * row + position;

        // Neighbours are redrawn only inside the grid: left needs a column above zero, right a
        // column below the last, and each step restores position for the next check.
        if (column > 0) {
            position -= 1;
            iv = (ImageView) gridview.getChildAt(position);
            iv.setImageResource((int) adapter.getItemId(position));
            position += 1;
        }
        if (column < numRows - 1) {
            position += 1;
            iv = (ImageView) gridview.getChildAt(position);
            iv.setImageResource((int) adapter.getItemId(position));
            position -= 1;
        }
        // Up and down move by a whole row of numColumns cells, which on this square grid equals
        // numRows.
        if (row > 0) {
            position -= numColumns;
            iv = (ImageView) gridview.getChildAt(position);
            iv.setImageResource((int) adapter.getItemId(position));
            position += numColumns;
        }
        if (row < numColumns - 1) {
            position += numColumns;
            iv = (ImageView) gridview.getChildAt(position);
            iv.setImageResource((int) adapter.getItemId(position));
            position -= numColumns;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
