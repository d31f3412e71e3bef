/*
 * A single cell of the warehouse grid, located by column and row, carrying flags that mark it as a
 * node, target, start or visited cell. It also holds its edges and neighbor cells, four lists of
 * surrounding shelf rectangles and three weights that all start at 1. fieldType folds the flags
 * into one number. The list getters hand out the internal lists, while the shelf setters build new
 * lists of their own.
 */
package zalberia.model;

import java.util.ArrayList;

import zalberia.view.Rec;

public class Path 
{
	private int column;
	private int row;
	private ArrayList<Edge> edges;
	//field control
	private boolean Node;
	/**
	 * Target and Start only affect fieldType while Node is true.
	 */
	private boolean Target;
	private boolean Start;
	private boolean Visited;
	//Dijkstras shortest path
	private ArrayList<Path> neighbors;
	//saving all surrounding shelfs 
	private ArrayList<Rec> topShelfs;
	private ArrayList<Rec> botShelfs;
	private ArrayList<Rec> leftShelfs;
	private ArrayList<Rec> rightShelfs;
	//weight of this field
	private double xweight; 
	private double yweight; 
	private double zweight; 
	
	public Path(int xposition, int yposition)
	{
		column = xposition;
		row = yposition;
		xweight = 1;
		yweight = 1;
		zweight = 1;
		// Every list starts empty rather than null, so callers can iterate or add without a null
		// check.
		edges = new ArrayList<>();
		neighbors = new ArrayList<>();
		topShelfs = new ArrayList<>();
		botShelfs = new ArrayList<>();
		leftShelfs = new ArrayList<>();
		rightShelfs = new ArrayList<>();
		Node = false;
		Target = false;
		Visited = false;
		Start = false;
	}
	
	/**
	 * @return	Return the Type of the field. (1) Normal field, (2) inactive Node, (3) Target filed, (4) Start field
	 */
	public int fieldType()
	{
		// Start is tested before Target, so a node flagged as both returns 4, and a cell that is
		// not a node returns 1 whatever its other flags are.
		if(Node)
		{
			if(Start)
				return 4;
			if(Target)
				return 3;
			return 2;
		}
		return 1;
	}
	
	public int getColumn() {
		return column;
	}
	public void setColumn(int column) {
		this.column = column;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	/**
	 * The live list is returned, so a caller that clears or adds edges changes this cell directly.
	 */
	public ArrayList<Edge> getEdges() {
		return edges;
	}

	/**
	 * The given list is stored as the same reference, so later changes to it show up here.
	 */
	public void setEdges(ArrayList<Edge> edges) {
		this.edges = edges;
	}

	public boolean isNode() {
		return Node;
	}

	public void setNode(boolean Node) {
		this.Node = Node;
	}

	public ArrayList<Path> getNeighbors() {
		return neighbors;
	}

	public void setNeighbors(ArrayList<Path> neighbors) {
		this.neighbors = neighbors;
	}

	public boolean isVisited() {
		return Visited;
	}

	public void setVisited(boolean Visited) {
		this.Visited = Visited;
	}

	public boolean isTarget() {
		return Target;
	}

	public void setTarget(boolean Target) {
		this.Target = Target;
	}

	public boolean isStart() {
		return Start;
	}

	public void setStart(boolean Start) {
		this.Start = Start;
	}

	public double getXweight() {
		return xweight;
	}

	public void setXweight(double xweight) {
		this.xweight = xweight;
	}

	public double getYweight() {
		return yweight;
	}

	public void setYweight(double yweight) {
		this.yweight = yweight;
	}

	public ArrayList<Rec> getTopShelfs() {
		return topShelfs;
	}

	public void setTopShelfs(ArrayList<Rec> topShelfs) {
		// A fresh list is filled with a new Rec built from each element, so changing the argument
		// list afterwards does not alter this cell's list. A null argument fails in the loop with
		// a NullPointerException.
		this.topShelfs = new ArrayList<>();
		for(Rec rec : topShelfs)
			this.topShelfs.add(new Rec(rec));
	}

	public ArrayList<Rec> getBotShelfs() {
		return botShelfs;
	}

	public void setBotShelfs(ArrayList<Rec> botShelfs) {
		this.botShelfs = new ArrayList<>();
		for(Rec rec : botShelfs)
			this.botShelfs.add(new Rec(rec));
	}

	public ArrayList<Rec> getLeftShelfs() {
		return leftShelfs;
	}

	public void setLeftShelfs(ArrayList<Rec> leftShelfs) {
		this.leftShelfs = new ArrayList<>();
		for(Rec rec : leftShelfs)
			this.leftShelfs.add(new Rec(rec));
	}

	public ArrayList<Rec> getRightShelfs() {
		return rightShelfs;
	}

	public void setRightShelfs(ArrayList<Rec> rightShelfs) {
		this.rightShelfs = new ArrayList<>();
		for(Rec rec : rightShelfs)
			this.rightShelfs.add(new Rec(rec));
	}

	public double getZweight() {
		return zweight;
	}

	public void setZweight(double zweight) {
		this.zweight = zweight;
	}


}
