/*
 * Keeps a grid of cell codes and a graph of Path objects over the occupied cells, and keeps the
 * two in step as cells are edited. Each occupied cell's code counts its neighbours and marks
 * straight corridor cells, target cells and the one start cell; checkNodes turns that code into
 * the node flag of the cell's Path. updateLager dispatches the current option to single-cell or
 * strip edits, and each add or removal sets the code, then runs incNeighbors or redNeighbors, then
 * checkNodes. initPaths rebuilds the Path map from a grid plus stored weight, shelf and edge maps,
 * and calcAllDirectEdges joins nodes through runs of non-node cells into weighted edges. copyCells
 * replays a rectangle of cells through the same edit steps.
 */
package zalberia.model;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

import zalberia.controller.Controller;
import zalberia.view.Rec;

public class Lager {
	/**
	 * Indexed [column][row]. 0 is empty; 1 to 5 is one plus the number of occupied orthogonal
	 * neighbours; 6 marks a cell whose only two neighbours lie opposite each other; 7 to 12 are
	 * the same codes plus 6 for a target; 13 is the start, whose code neighbour changes never
	 * touch. Example: a cell with occupied cells only left and right holds 1 + 2 = 3, then becomes
	 * 3 + 3 = 6, and a third neighbour turns it into 4.
	 */
	private int[][] lager;
	/**
	 * Number of columns, and also the row stride of every paths key.
	 */
	private int xFields;
	private int yFields;
	/**
	 * Resolved with Controller.Commands.valueOf on each updateLager call.
	 */
	private String option;
	/**
	 * (-1, -1) while no start cell is set.
	 */
	private Point start;
	/**
	 * Keyed xFields*row + column. With xFields 10, column 3 and row 2 give key 23. Holds a Path
	 * for each occupied cell touched by incNeighbors or initPaths.
	 */
	private HashMap<Integer, Path> paths;
	
	/**
	 * Starts with an all-empty grid, no Paths and no start.
	 */
	public Lager(int x, int y) {
		this.xFields = x;
		this.yFields = y;
		lager = new int[x][y];
		paths = new HashMap<>();
		option = "None";
		start = new Point(-1, -1);
	}
	
	/**
	 * Takes the given grid as it is, without building Paths. initPaths has to run before edits
	 * that look up Paths of cells that are already occupied.
	 */
	public Lager(int x, int y, int[][] initlager) {
		this.xFields = x;
		this.yFields = y;
		lager = initlager;
		paths = new HashMap<>();
		option = "None";
		start = new Point(-1, -1);
	}	
	
	/**
	 * Applies the current option to one cell and returns a short string. That string is "col" or
	 * "row" plus the number of cells a strip edit covered, "one1" after the other handled
	 * commands, "one0" for a command with no case here, or an empty string when option names no
	 * enum constant.
	 */
	public String updateLager(int column, int row) {
		try {
			Controller.Commands com = Controller.Commands.valueOf(option);
			switch (com) {
			case SetStart: {
				// The old start is cleared and its neighbours recounted before the new one is
				// placed, so the grid keeps a single 13.
				if (start.x != -1) {
					lager[start.x][start.y] = 0;
					redNeighbors(start.x, start.y);
					checkNodes(start.x, start.y);
				}
				// Only a newly occupied cell needs counting and linking. An occupied cell already
				// has its Path, and its code is simply overwritten by 13.
				if (lager[column][row] == 0) {
					incNeighbors(column, row);
				}
				lager[column][row] = 13;
				// The start is also flagged as a target, matching initPaths, which marks every
				// code above 6 as a target.
				paths.get(xFields*row + column).setStart(true);
				paths.get(xFields*row + column).setTarget(true);
				checkNodes(column, row);
				start = new Point(column, row);
				return ("one" + 1);
			}
			case SetTarget: {
				// Toggles the target mark by moving the code between the 1 to 6 and 7 to 12 bands.
				// Empty cells and the start (13) fall through unchanged.
				if ((lager[column][row] > 0) && (lager[column][row] < 7)) {
					paths.get(xFields*row + column).setNode(true);
					paths.get(xFields*row + column).setTarget(true);
					lager[column][row] = lager[column][row] + 6;
					return ("one" + 1);
				} else if ((lager[column][row] > 6) && (lager[column][row] < 13)) {
					lager[column][row] = lager[column][row] - 6;
					paths.get(xFields*row + column).setTarget(false);
					// After untargeting, codes 1 (isolated) and 6 (straight corridor) are the ones
					// checkNodes treats as non-nodes, so only those lose the node flag.
					if ((lager[column][row] == 1) || (lager[column][row] == 6)) {
						paths.get(xFields*row + column).setNode(false);
					}
					return ("one" + 1);
				}
				return ("one" + 1);
			}
			case AddItem: {
				if (lager[column][row] == 0) {
					lager[column][row] = 1;
					incNeighbors(column, row);
					checkNodes(column, row);
				}
				return ("one" + 1);
			}
			case AddItem2: {
				// Strip width is a tenth of the grid width rounded up, clipped at the right edge.
				// With xFields 25 it is 3; from column 23 it shrinks to 25 - 23 = 2.
				int columns = (int) Math.ceil(xFields/10.0);
				if (column+columns > xFields) {
					columns = xFields-column;
				}
				for (int i = 0; i < columns; i++) {
					// Occupied cells in the strip are skipped so their codes are not reset to 1.
					if (lager[column+i][row] == 0) {
						lager[column+i][row] = 1;
						incNeighbors(column+i, row);
						checkNodes(column+i, row);
					}
				}
				return ("col" + columns);
			}	
			case AddItem3: {
				// Same as AddItem2 with a fifth of the width: xFields 25 gives 5 cells.
				int columns = (int) Math.ceil(xFields/5.0);
				if (column+columns > xFields) {
					columns = xFields-column;
				}
				for (int i = 0; i < columns; i++) {
					if (lager[column+i][row] == 0) {
						lager[column+i][row] = 1;
						incNeighbors(column+i, row);
						checkNodes(column+i, row);
					}
				}
				return ("col" + columns);
			}	
	
			case AddItem4: {
				// Vertical strip of a tenth of the row count rounded up, clipped at the bottom
				// edge.
				int rows = (int) Math.ceil(yFields/10.0);
				if (row+rows > yFields) {
					rows = yFields-row;
				}
				for (int i = 0; i < rows; i++) {
					if (lager[column][row+i] == 0) {
						lager[column][row+i] = 1;
						incNeighbors(column, row+i);
						checkNodes(column, row+i);
					}
				}
				return ("row" + rows);
			}	
			case AddItem5: {
				// Vertical strip of a fifth of the row count: yFields 12 gives ceil(2.4) = 3.
				int rows = (int) Math.ceil(yFields/5.0);
				if (row+rows > yFields) {
					rows = yFields-row;
				}
				for (int i = 0; i < rows; i++) {
					if (lager[column][row+i] == 0) {
						lager[column][row+i] = 1;
						incNeighbors(column, row+i);
						checkNodes(column, row+i);
					}
				}
				return ("row" + rows);
			}	
			case RemoveItem: {
				// The code is cleared before redNeighbors and checkNodes, so both see the cell as
				// empty. Removing the start also forgets its position.
				if (lager[column][row] > 0) {
					lager[column][row] = 0;
					redNeighbors(column, row);
					checkNodes(column, row);
					if ((start.x == column) && (start.y == row)) {
						start = new Point(-1, -1);
					}
				}
				break;
			}
			default: return ("one" + 0);
			}
			return ("one" + 1);
		} catch (IllegalArgumentException ex) {
		// valueOf throws IllegalArgumentException for a name outside the enum. A null option
		// throws NullPointerException instead, which this catch does not cover.
		System.out.println("Error with enum");
		return "";
		}
	}
	
	/**
	 * Links a newly occupied cell to each occupied orthogonal neighbour, adds one to its own code
	 * per neighbour and updates each neighbour's code. The cell's code must be set before the call
	 * (1 for a plain add), since the increments build on it.
	 */
	public void incNeighbors(int column, int row) {
		// Creates the cell's Path if it is absent. The neighbours' Paths must already exist,
		// because addNeighbor uses them directly.
		paths.putIfAbsent(xFields*row + column, new Path(column, row));
		if ((column < xFields-1) && (lager[column+1][row] > 0)) {
			lager[column][row]++;
			addNeighbor(paths.get(xFields*row + column), paths.get(xFields*row + (column+1)));
			// A neighbour at 6 or 12 was a straight corridor. Gaining a third neighbour makes it 4
			// or 10 (1 + 3 neighbours), hence minus 2 rather than plus 1. The start keeps 13.
			switch(lager[column+1][row]) {
			case 6:
			case 12:
				lager[column+1][row] = lager[column+1][row] - 2;
				break;
			case 13:
				break;
			default:
				lager[column+1][row]++;
				break;
			}
		}
		
		// The three remaining directions repeat the same rule for below, left and above.
		if ((row < yFields-1) && (lager[column][row+1] > 0)) {
			lager[column][row]++;
			addNeighbor(paths.get(xFields*row + column), paths.get(xFields*(row+1) + column));
			switch(lager[column][row+1]) {
			case 6:
			case 12:
				lager[column][row+1] = lager[column][row+1] - 2;
				break;
			case 13:
				break;
			default:
				lager[column][row+1]++;
				break;
			}
		}
		
		if ((column > 0) && (lager[column-1][row] > 0)) {
			lager[column][row]++;
			addNeighbor(paths.get(xFields*row + column), paths.get(xFields*row + (column-1)));
			switch(lager[column-1][row]) {
			case 6:
			case 12:
				lager[column-1][row] = lager[column-1][row] - 2;
				break;
			case 13:
				break;
			default:
				lager[column-1][row]++;
				break;
			}
		}
		
		if ((row > 0) && (lager[column][row-1] > 0)) {
			lager[column][row]++;
			addNeighbor(paths.get(xFields*row + column), paths.get(xFields*(row-1) + column));
			switch(lager[column][row-1]) {
			case 6:
			case 12:
				lager[column][row-1] = lager[column][row-1] - 2;
				break;
			case 13:
				break;
			default:
				lager[column][row-1]++;
				break;
			}
		}
		// Runs last, once all four counts are final, to mark the cell or its neighbours as
		// straight corridors.
		setSpecialCasesInc(column, row);
	}
	
	
	/**
	 * Undoes incNeighbors for a cell being emptied: unlinks it from each occupied neighbour,
	 * lowers that neighbour's code and drops the cell's Path.
	 */
	public void redNeighbors(int column, int row) {
		if ((column < xFields-1) && (lager[column+1][row] > 0)) {
			removeNeighbor(paths.get(xFields*row + column), paths.get(xFields*row + (column+1)));
			// A corridor neighbour at 6 or 12 loses one of its two opposite neighbours. It drops
			// to 2 or 8 (one neighbour left), so 4 is taken off instead of 1.
			switch(lager[column+1][row]) {
			case 6:
			case 12:
				lager[column+1][row] = lager[column+1][row] - 4;
				break;
			case 13:
				break;
			default:
				lager[column+1][row]--;
				break;
			}
		}
		
		if ((row < yFields-1) && (lager[column][row+1] > 0)) {
			removeNeighbor(paths.get(xFields*row + column), paths.get(xFields*(row+1) + column));
			switch(lager[column][row+1]) {
			case 6:
			case 12:
				lager[column][row+1] = lager[column][row+1] - 4;
				break;
			case 13:
				break;
			default:
				lager[column][row+1]--;
				break;
			}
		}
		
		if ((column > 0) && (lager[column-1][row] > 0)) {
			removeNeighbor(paths.get(xFields*row + column), paths.get(xFields*row + (column-1)));
			switch(lager[column-1][row]) {
			case 6:
			case 12:
				lager[column-1][row] = lager[column-1][row] - 4;
				break;
			case 13:
				break;
			default:
				lager[column-1][row]--;
				break;
			}
		}
		
		if ((row > 0) && (lager[column][row-1] > 0)) {
			removeNeighbor(paths.get(xFields*row + column), paths.get(xFields*(row-1) + column));
			switch(lager[column][row-1]) {
			case 6:
			case 12:
				lager[column][row-1] = lager[column][row-1] - 4;
				break;
			case 13:
				break;
			default:
				lager[column][row-1]--;
				break;
			}
		}
		// Removed only after the unlinking above, which still needs this cell's Path.
		paths.remove(xFields*row + column);
		// Neighbours left with exactly two neighbours may now be straight corridors, so they are
		// checked after their counts are lowered.
		setSpecialCasesRed(column, row);
	}
	
	/**
	 * Turns codes 3 and 9 (two neighbours) into 6 and 12 when both neighbours lie on one axis, for
	 * the added cell and for each of its neighbours. For the added cell, both axes are tested
	 * directly.
	 */
	public void setSpecialCasesInc(int column, int row) {
		if ((lager[column][row] == 3) || (lager[column][row] == 9)) {
			if ((column < xFields-1) && (column > 0) && (lager[column+1][row] != 0) && (lager[column-1][row] != 0)) {
				lager[column][row] = lager[column][row]+3;
			}
			if ((row < yFields-1) && (row > 0) && (lager[column][row+1] != 0) && (lager[column][row-1] != 0)) {
				lager[column][row] = lager[column][row]+3;
			}
		}
		// The neighbour at column+1 already has the new cell on its left, so only the cell at
		// column+2 decides whether it is straight. The bounds keep column+2 inside the grid.
		if ((column+1 < xFields-1) && (column+1 > 0) && ((lager[column+1][row] == 3) || (lager[column+1][row] == 9))) {
			if (lager[column+2][row] != 0) {
				lager[column+1][row] = lager[column+1][row]+3;
			}
		}
		if ((row+1 < yFields-1) && (row+1 > 0) && ((lager[column][row+1] == 3) || (lager[column][row+1] == 9))) {
			if (lager[column][row+2] != 0) {
				lager[column][row+1] = lager[column][row+1]+3;
			}
		}
		// column-1 > 0 keeps column-2 at zero or above.
		if ((column-1 < xFields-1) && (column-1 > 0) && ((lager[column-1][row] == 3) || (lager[column-1][row] == 9))) {
			if (lager[column-2][row] != 0) {
				lager[column-1][row] = lager[column-1][row]+3;
			}
		}
		if ((row-1 < yFields-1) && (row-1 > 0) && ((lager[column][row-1] == 3) || (lager[column][row-1] == 9))) {
			if (lager[column][row-2] != 0) {
				lager[column][row-1] = lager[column][row-1]+3;
			}
		}
	}
	
	/**
	 * After a removal, a neighbour left at 3 or 9 has two neighbours among the cell beyond it and
	 * the two cells across the removal axis. It is straight only when the cell beyond it is empty,
	 * which leaves both neighbours across that axis.
	 */
	public void setSpecialCasesRed(int column, int row) {
		if ((column < xFields-1) && ((lager[column+1][row] == 3) || (lager[column+1][row] == 9))) {
			if ((column+1 < xFields-1) && (column+1 > 0)) {
				if (lager[column+2][row] == 0) {
					lager[column+1][row] = lager[column+1][row]+3;
				}
			} else {
				// A neighbour on the grid border has no cell beyond it, so its two remaining
				// neighbours must lie across the axis, and it is straight.
				lager[column+1][row] = lager[column+1][row]+3;
			}
		}
		if ((row < yFields-1) && ((lager[column][row+1] == 3) || (lager[column][row+1] == 9))) {
			if ((row+1 < yFields-1) && (row+1 > 0)) {
				if (lager[column][row+2] == 0) {
					lager[column][row+1] = lager[column][row+1]+3;
				}
			} else {
				lager[column][row+1] = lager[column][row+1]+3;
			}
		}
		if ((column > 0) && ((lager[column-1][row] == 3) || (lager[column-1][row] == 9))) {
			if ((column-1 < xFields-1) && (column-1 > 0)) {
				if (lager[column-2][row] == 0) {
					lager[column-1][row] = lager[column-1][row]+3;
				}
			} else {
				lager[column-1][row] = lager[column-1][row]+3;
			}
		}
		if ((row > 0) && ((lager[column][row-1] == 3) || (lager[column][row-1] == 9))) {
			if ((row-1 < yFields-1) && (row-1 > 0)) {
				if (lager[column][row-2] == 0) {
					lager[column][row-1] = lager[column][row-1]+3;
				}
			} else {
				lager[column][row-1] = lager[column][row-1]+3;
			}
		}
	}
	
	/**
	 * Sets the node flag of the cell and its four neighbours from their codes. A cell is a node
	 * unless its code is 1 or 6, so dead ends, corners, junctions, targets and the start are
	 * nodes. Codes 2 to 5 and above 6 imply a Path exists, so only the non-node branch checks for
	 * null, which covers emptied cells whose Path was removed.
	 */
	public void checkNodes(int column, int row) {
		if ((lager[column][row] > 1) && (lager[column][row] < 6) || (lager[column][row] > 6)) {
			//add or update node
			paths.get(xFields*row + column).setNode(true);
		} else if (paths.get(xFields*row + column) != null) {
			//remove node, update
			paths.get(xFields*row + column).setNode(false);
		}
		// neighbourhood
		if (column < xFields-1) {
			// Neighbours are re-evaluated too, since adding or removing a cell changes their
			// codes.
			if ((lager[column+1][row] > 1) && (lager[column+1][row] < 6) || (lager[column+1][row] > 6)) {
				//add or update node
				paths.get(xFields*row + (column+1)).setNode(true);
			} else if (paths.get(xFields*row + (column+1)) != null) {
				//remove node, update
				paths.get(xFields*row + (column+1)).setNode(false);
			}
		}
		if (row < yFields-1) {
			if ((lager[column][row+1] > 1) && (lager[column][row+1] < 6) || (lager[column][row+1] > 6)) {
				//add or update node
				paths.get(xFields*(row+1) + column).setNode(true);
			} else if (paths.get(xFields*(row+1) + column) != null) {
				//remove node, update
				paths.get(xFields*(row+1) + column).setNode(false);
			}
		}
		if (column > 0) {
			if ((lager[column-1][row] > 1) && (lager[column-1][row] < 6) || (lager[column-1][row] > 6)) {
				//add or update node
				paths.get(xFields*row + (column-1)).setNode(true);
			} else if (paths.get(xFields*row + (column-1)) != null) {
				//remove node, update
				paths.get(xFields*row + (column-1)).setNode(false);
			}
		}
		if (row > 0) {
			if ((lager[column][row-1] > 1) && (lager[column][row-1] < 6) || (lager[column][row-1] > 6)) {
				//add or update node
				paths.get(xFields*(row-1) + column).setNode(true);
			} else if (paths.get(xFields*(row-1) + column) != null) {
				//remove node, update
				paths.get(xFields*(row-1) + column).setNode(false);
			}
		}
	}
	
	/**
	 * Rebuilds every edge. Each node is joined to each node it reaches in a straight line,
	 * directly or through non-node corridor cells. The weight is half of each end node's weight
	 * along that axis plus the full weight of every corridor cell in between.
	 */
	public void calcAllDirectEdges() {
		//first reset everything
		for (Path node : paths.values()) {
			// Clears visited flags and edges so repeated calls don't stack edges.
			node.setVisited(false);
			node.getEdges().clear();
		}
		for (Path node : paths.values()) {
			//check all nodes
			if (node.isNode()) {
				// Marking the node visited before its scan, along with the corridor cells the walk
				// visits, stops a later node from finding the same connection back to it.
				node.setVisited(true);
				for (Path neighbor : node.getNeighbors()) {
					//check 4 directions
					if (!neighbor.isVisited()) {
						// A differing column means the neighbour is left or right, so x weights
						// apply; otherwise it is above or below and y weights apply.
						if (neighbor.getColumn() != node.getColumn()) {
							if (neighbor.isNode()) {
								// Adjacent nodes with x weights 2 and 4 give 2/2 + 4/2 = 3.
								double weight = ((node.getXweight()/2) + (neighbor.getXweight()/2));
								addEdge(node, neighbor, weight);
							} else {
								// The corridor walk starts from half of this node's own x weight.
								calcDirectXEdge(neighbor, (node.getXweight()/2), node);
							}
						} else if (neighbor.getRow() != node.getRow()) {
							if (neighbor.isNode()) {
								double weight = ((node.getYweight()/2) + (neighbor.getYweight()/2));
								addEdge(node, neighbor, weight);
							} else {
								calcDirectYEdge(neighbor, (node.getYweight()/2), node);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Walks a horizontal run of non-node cells, adding each cell's full x weight and marking it
	 * visited. It ends with an edge from start to the first node reached, adding half that node's
	 * x weight. Example: start weight 2, two corridor cells of 1, end node 4 give 1 + 1 + 1 + 2 =
	 * 5. A corridor cell has two opposite neighbours, one already visited, so the walk stays in
	 * the row.
	 */
	public void calcDirectXEdge(Path current, double weight, Path start) {
		weight += current.getXweight();
		current.setVisited(true);
		for (Path neighbor : current.getNeighbors()) {
			if (!neighbor.isVisited()) {
				if (neighbor.isNode()) {
					weight += neighbor.getXweight()/2;
					addEdge(start, neighbor, weight);
				} else {
					calcDirectXEdge(neighbor, weight, start);
				}
			}
		}
	}
	
	/**
	 * Vertical counterpart of calcDirectXEdge, summing y weights.
	 */
	public void calcDirectYEdge(Path current, double weight, Path start) {
		weight += current.getYweight();
		current.setVisited(true);
		for (Path neighbor : current.getNeighbors()) {
			if (!neighbor.isVisited()) {
				if (neighbor.isNode()) {
					weight += neighbor.getYweight()/2;
					addEdge(start, neighbor, weight);
				} else {
					calcDirectYEdge(neighbor, weight, start);
				}
			}
		}
	}
	
	/**
	 * One Edge object goes into both end lists, so each edge is listed once per endpoint.
	 */
	public void addEdge(Path from, Path to, double weight) {
		Edge edge = new Edge(from, to, weight);
		from.getEdges().add(edge);
		to.getEdges().add(edge);
	}
	
	/**
	 * Links are kept symmetric, and removeNeighbor drops both directions.
	 */
	public void addNeighbor(Path from, Path to) {
		from.getNeighbors().add(to);
		to.getNeighbors().add(from);
	}
	public void removeNeighbor(Path from, Path to) {
		from.getNeighbors().remove(to);
		to.getNeighbors().remove(from);
	}
	
	/**
	 * Creates Paths for every occupied cell within x columns and y rows, with their neighbour
	 * links, flags, weights, shelves and stored edges, reading every map by key xFields*row +
	 * column. Existing Paths are kept by putIfAbsent.
	 */
	public void initPaths(int x, int y, HashMap<Integer, Double[]> weights, HashMap<Integer, ArrayList<int[]>[]> shelfs,
	HashMap<Integer, ArrayList<double[]>> edges) {
		for (int row = 0; row < y; row++) {
			for (int column = 0; column < x; column++) {
				if (lager[column][row] > 0) {
					paths.putIfAbsent(xFields*row + column, new Path(column, row));
					// Same node rule as checkNodes; codes above 6 also mark targets, which
					// includes the start.
					if ((lager[column][row] > 1) && (lager[column][row] < 6) || (lager[column][row] > 6)) {
						paths.get(xFields*row + column).setNode(true);
					}
					// The last 13 met in row-major order becomes start.
					if (lager[column][row] == 13) {
						paths.get(xFields*row + column).setStart(true);
						start = new Point(column, row);
					}
					if (lager[column][row] > 6) {
						paths.get(xFields*row + column).setTarget(true);
					}
					
					// Only left and upper neighbours are linked. In row-major order those Paths
					// already exist, and each pair is linked once, when its later cell is reached.
					if ((column != 0) && (lager[column-1][row] > 0)) {
						addNeighbor(paths.get(xFields*row + column), paths.get(xFields*row + (column-1)));
					}
					
					if ((row != 0) && (lager[column][row-1] > 0)) {
						addNeighbor(paths.get(xFields*row + column), paths.get(xFields*(row-1) + column));
					}
					
					// Weights are read as {x, y, z}.
					if (weights.get(xFields*row + column) != null) {
						double xweight = weights.get(xFields*row + column)[0];
						double yweight = weights.get(xFields*row + column)[1];
						double zweight = weights.get(xFields*row + column)[2];
						paths.get(xFields*row + column).setXweight(xweight);
						paths.get(xFields*row + column).setYweight(yweight);
						paths.get(xFields*row + column).setZweight(zweight);
					}
					// Shelf lists are read in the order top, bottom, left, right, and each entry's
					// four ints go to a Rec.
					if (shelfs.get(xFields*row + column) != null) {
						ArrayList<int[]>[] temp = shelfs.get(xFields*row + column);
						for (int[] shelf : temp[0]) {
							Rec rec = new Rec(shelf[0], shelf[1], shelf[2], shelf[3]);
							paths.get(xFields*row + column).getTopShelfs().add(rec);
						}
						for (int shelf[] : temp[1]) {
							Rec rec = new Rec(shelf[0], shelf[1], shelf[2], shelf[3]);
							paths.get(xFields*row + column).getBotShelfs().add(rec);
						}
						for (int shelf[] : temp[2]) {
							Rec rec = new Rec(shelf[0], shelf[1], shelf[2], shelf[3]);
							paths.get(xFields*row + column).getLeftShelfs().add(rec);
						}
						for (int shelf[] : temp[3]) {
							Rec rec = new Rec(shelf[0], shelf[1], shelf[2], shelf[3]);
							paths.get(xFields*row + column).getRightShelfs().add(rec);
						}
					}
					// Each stored entry holds the column, row and weight of the far end, and the
					// Edge is added to this cell's list only.
					if (edges.get(xFields*row + column) != null) {
						ArrayList<double[]> edgelist = edges.get(xFields*row + column);
						for (double[] edgedata : edgelist) {
							Path from =  paths.get(xFields*row + column);
							Path to = new Path((int)edgedata[0], (int)edgedata[1]);
							Edge edge = new Edge(from, to, edgedata[2]);
							paths.get(xFields*row + column).getEdges().add(edge);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the rectangle from fromCell to toCell, both corners inclusive, so that copyTo becomes
	 * its top-left corner. If toCell lies left of or above fromCell, width or height is negative
	 * and nothing is copied.
	 */
	public void copyCells(Point fromCell, Point toCell, Point copyTo) {
		// Clipped so the paste stays inside the grid. Copying columns 2 to 5 to x = 8 on a 10-wide
		// grid gives min(3, 1) = 1, so two columns are copied.
		int width = Math.min(toCell.x-fromCell.x, xFields-1-copyTo.x);
		int height = Math.min(toCell.y-fromCell.y, yFields-1-copyTo.y);
		// The source is snapshotted first, so an overlapping destination is not changed before it
		// is read.
		int[][] source = new int[width+1][height+1];
		double[][][] sourceWeights = new double[width+1][height+1][];
		for (int i = 0; i <= width; i++) {
			for (int j = 0; j <= height; j++) {
				source[i][j] = lager[fromCell.x+i][fromCell.y + j];
				Path copyhere = paths.get(xFields*(fromCell.y + j) + (fromCell.x+i));
				// Only non-node weights are kept; destination nodes keep their own.
				if ((copyhere != null) && !copyhere.isNode()) {
					sourceWeights[i][j] = new double[] {copyhere.getXweight(), copyhere.getYweight()};
				}
			}
		}
		for (int i = 0; i <= width; i++) {
			for (int j = 0; j <= height; j++) {
				// New cells start at 1 and go through incNeighbors and checkNodes like AddItem;
				// already occupied cells keep their code.
				if (source[i][j] > 0) {
					//add
					if (lager[copyTo.x+i][copyTo.y + j] == 0) {
						lager[copyTo.x+i][copyTo.y + j] = 1;
						incNeighbors(copyTo.x+i, copyTo.y + j);
						checkNodes(copyTo.x+i, copyTo.y + j);
					}
					//toggle target
					if (source[i][j] > 6) {
						// The target mark is matched to the source with the same steps as
						// SetTarget. A source start counts as a target. A destination start stays,
						// since 13 lies outside both bands.
						if ((lager[copyTo.x+i][copyTo.y + j] > 0) && (lager[copyTo.x+i][copyTo.y + j] < 7)) {
							paths.get(xFields*(copyTo.y + j) + (copyTo.x+i)).setNode(true);
							paths.get(xFields*(copyTo.y + j) + (copyTo.x+i)).setTarget(true);
							lager[copyTo.x+i][copyTo.y + j] = lager[copyTo.x+i][copyTo.y + j] + 6;
						}
					} else if ((lager[copyTo.x+i][copyTo.y + j] > 6) && (lager[copyTo.x+i][copyTo.y + j] < 13)) {
						lager[copyTo.x+i][copyTo.y + j] = lager[copyTo.x+i][copyTo.y + j] - 6;
						paths.get(xFields*(copyTo.y + j) + (copyTo.x+i)).setTarget(false);
						if ((lager[copyTo.x+i][copyTo.y + j] == 1) || (lager[copyTo.x+i][copyTo.y + j] == 6)) {
							paths.get(xFields*(copyTo.y + j) + (copyTo.x+i)).setNode(false);
						}
					}	
				//remove
				} else if (lager[copyTo.x+i][copyTo.y + j] > 0) {
					// Empty source cells clear occupied destination cells as RemoveItem does,
					// including forgetting the start.
					lager[copyTo.x+i][copyTo.y + j] = 0;
					redNeighbors(copyTo.x+i, copyTo.y +j);
					checkNodes(copyTo.x+i, copyTo.y +j);
					if ((start.x == copyTo.x+i) && (start.y == copyTo.y +j)) {
						start = new Point(-1, -1);
					}
				}
			}
		}
		// Weights are pasted last because the passes above create and remove Paths and change
		// which destination cells are nodes.
		for (int i = 0; i <= width; i++) {
			for (int j = 0; j <= height; j++) {
				double[] copyhere = sourceWeights[i][j];
				Path pastehere = paths.get(xFields*(copyTo.y + j) + (copyTo.x+i));
				if ((copyhere != null) && (pastehere != null)){
					if (!pastehere.isNode()) {
						double xweight = copyhere[0];
						double yweight = copyhere[1];
						pastehere.setXweight(xweight);
						pastehere.setYweight(yweight);

					}
				} 
			}
		}	
	}
	
	/**
	 * Returns the live grid; edits made through it skip the neighbour and node bookkeeping.
	 */
	public int[][] getLager() {
		return lager;
	}
	/**
	 * Replacing the grid leaves paths and start as they are.
	 */
	public void setLager(int[][] lager) {
		this.lager = lager;
	}

	public String getOption() {
		return option;
	}

	/**
	 * Read on each updateLager call and only takes effect if it names a Controller.Commands
	 * constant.
	 */
	public void setOption(String option) {
		this.option = option;
	}

	public HashMap<Integer, Path> getPaths() {
		return paths;
	}

	public void setPaths(HashMap<Integer, Path> paths) {
		this.paths = paths;
	}

	public Point getStart() {
		return start;
	}

	public void setStart(Point start) {
		this.start = start;
	}

	public int getxFields() {
		return xFields;
	}

	/**
	 * Every paths key uses this as the row stride, so it has to match the grid's first dimension.
	 */
	public void setxFields(int xFields) {
		this.xFields = xFields;
	}

	public int getyFields() {
		return yFields;
	}

	public void setyFields(int yFields) {
		this.yFields = yFields;
	}
	
	/**
	 * Prints the grid one row per line (lager[0].length rows of lager.length cells), then the cell
	 * and Path counts, then each node's position with its neighbour and edge counts.
	 */
	public void printNodes() {
		int k = 0;
		for (int test = 0; test < lager[0].length; test++) {
			for(int test2 = 0; test2 < lager.length; test2++) {
				System.out.print(lager[test2][test] + " ");
				k++;
			}
			System.out.println("");
		}
		System.out.println("Count: " + k);
		System.out.println("Paths: " + paths.size());
		int j = 0;
		for (Path test : paths.values()) {
			if (test.isNode()) {
				j++;
				System.out.println("Node " + j + ": " + test.getColumn() + " " + test.getRow() + " Neighbors: " + test.getNeighbors().size() + " Edges: " + test.getEdges().size());
			}
		}
	}
	
	/**
	 * An edge made by addEdge is printed twice, once from each end, since both ends list it.
	 */
	public void printEdges() {
		for (Path test : paths.values()) {
			int i = 0;
			for (Edge test2 : test.getEdges()) {
				i++;
				System.out.println("Edges " + i + ": From: Node " + test.getColumn() + " " + test.getRow() + " to Node " 
					+ test2.getOtherNode(test).getColumn() + " " + test2.getOtherNode(test).getRow() + " - Weight: " + test2.getWeight());
			}
		}
	}
	
}
