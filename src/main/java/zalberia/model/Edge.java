package zalberia.model;

//undirected edge between two nodes, the same object is shared by both end points
public class Edge 
{
	private Path from;
	private Path to;
	private double weight;
	
	public Edge(Path from, Path to, double weight)
	{
		this.from = from;
		this.to = to;
		this.weight = weight;
	}
	
	/**
	 * @return	the end of the edge that is not the given node
	 */
	public Path getOtherNode(Path node)
	{
		if(node == from)
			return to;
		return from;
	}
	
	public double getWeight() {
		return weight;
	}
}
