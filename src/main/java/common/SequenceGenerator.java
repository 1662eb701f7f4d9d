package common;

import engine.GameActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Weighted rotation: each round holds every item as often as its weight, in random order, and
 * getItem() hands them out one by one. The rest of the round is kept in the game state under
 * "sequence_<name>", so it goes on after a restart; changed weights start a new round.
 */
public class SequenceGenerator {
	private String name;
	private ArrayList<String> items;
	private ArrayList<Integer> weights;
	private boolean weightsChanged;
	
	public SequenceGenerator(String name, ArrayList<String> items, ArrayList<Integer> weights, boolean weightsChanged) {
		this.name = name;
		this.items = items;
		this.weights = weights;
		this.weightsChanged = weightsChanged;
	}
	
	public String getItem() {
		String property = "sequence_" + name;
		ArrayList<String> round = weightsChanged ? new ArrayList<String>() : GameActivity.dcm.getGameStatePropertyAsArrayList(property, ",");
		round.remove("");
		if (round.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				for (int n = 0; n < weights.get(i); n++) round.add(items.get(i));
			}
			Collections.shuffle(round);
		}
		String item = round.remove(0);
		GameActivity.dcm.setGameStateProperty(property, F.toString(round, ","));
		weightsChanged = false;
		return item;
	}
}
