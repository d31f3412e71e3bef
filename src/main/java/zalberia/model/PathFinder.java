package zalberia.model;

import java.util.ArrayList;
import java.util.Arrays;

//object to calculate the best route through the warehouse through the use of floyd warshall and travelling salesmen problem
public class PathFinder 
{
	Path start;
	private ArrayList<Path> nodes;				//List of all nodes
	private ArrayList<Path> targets;			//Lit of all targets
	private ArrayList<Path> route;				//Route after tsp was calculated
	private ArrayList<Path> completeroute;		//Containing all nodes on the path to each target
	
	//weights and next matrix for floyd warshall and dijkstra
	double [][] weights;
	int [][]next;
	
	//floyd warshall
	public void floydWarshall(Lager mylager)
	{
		//setting weights
		for(int k = 0; k < nodes.size(); k++)
		{
			// Every edge's other node must be in nodes, otherwise indexOf gives -1 and the array
			// access throws.
			for(Edge edge : nodes.get(k).getEdges())
			{
				weights[k][nodes.indexOf(edge.getOtherNode(nodes.get(k)))] = edge.getWeight();
				next[k][nodes.indexOf(edge.getOtherNode(nodes.get(k)))] = nodes.indexOf(edge.getOtherNode(nodes.get(k)));
			}
		}
		//data matrix
		for(int k = 0; k < nodes.size(); k++)
		{
			for(int i = 0; i < nodes.size(); i++)
			{
				for(int j = 0; j < nodes.size(); j++)
				{
					// k must stay the outermost loop for Floyd-Warshall to be correct. next[i][j]
					// takes next[i][k], so it always holds the first hop on the shortest path.
					if(weights[i][j] > weights[i][k] + weights[k][j])
					{
						weights[i][j] = weights[i][k] + weights[k][j];
						next[i][j] = next[i][k];
					}
				}
			}
		}
		//deleting olds edges
		for(int i = 0; i < nodes.size(); i++)
			nodes.get(i).getEdges().clear();
		//setting new edges
		for(int i = 0; i < nodes.size(); i++)
		{
			for(int j = 0; j < nodes.size(); j++)
			{
				// Each node's edges are replaced by a complete graph of shortest-path costs, one
				// edge per direction. Unreachable pairs keep the 100000 fill.
				if(i != j)
					nodes.get(i).getEdges().add(new Edge(nodes.get(i), nodes.get(j), weights[i][j]));
			}
		}
		
	}
	
	public void dijkstra(Lager mylager, int t)
	{
		int minindex = t;
		int m = 0;
		
		double [][]weightsclone = new double[nodes.size()][nodes.size()];
		
		for(int i = 0; i < nodes.size(); i++)
			weightsclone[i] = weights[i].clone();
		
		while(m < nodes.size())
		{
			for(int i = 0; i < weights[t].length; i++)
			{
				if(weightsclone[i][t] < weightsclone[minindex][t])
				{
					minindex = i;
				}
			}
			
			// 100001 is above the 100000 fill, so a settled row loses the minimum search to any
			// unsettled one.
			weightsclone[minindex][t] = 100001.00;
			
			Path p = nodes.get(minindex);
			m++;
			
			for(Edge edge : p.getEdges())
			{
				
				// Relaxes on ties as well (>=). next[other][t] becomes p, the hop from other
				// toward t.
				if(weights[nodes.indexOf(edge.getOtherNode(p))][t] >= weights[minindex][t] + edge.getWeight())
				{
					weights[nodes.indexOf(edge.getOtherNode(p))][t] = weights[minindex][t] + edge.getWeight();
					weightsclone[nodes.indexOf(edge.getOtherNode(p))][t] = weights[minindex][t] + edge.getWeight();
					next[nodes.indexOf(edge.getOtherNode(p))][t] = nodes.indexOf(p);
				}
			}
		}
		// t's edges are rebuilt from column t, i.e. costs from every node to t.
		nodes.get(t).getEdges().clear();
		for(int i = 0; i < nodes.size(); i++)
		{
			if(i != t)
			{
				nodes.get(t).getEdges().add(new Edge(nodes.get(t), nodes.get(i), weights[i][t]));
			}
		}
	}
	
	public void tsp(Lager mylager)
	{
		//get all nodes of the warehouse
		nodes = new ArrayList<>();
		for(Path path : mylager.getPaths().values())
		{
			if(path.isNode())
				nodes.add(path);
		}
		//initialize weights and next matrix
		weights = new double[nodes.size()][nodes.size()];
		next = new int[nodes.size()][nodes.size()];
		
		for(double [] i : weights)
			Arrays.fill(i, 100000);
		
		for(int[]i : next)
			Arrays.fill(i, -1);
		
		for(int k = 0; k < nodes.size(); k++)
			weights[k][k] = 0;
		
		//get all targets
		targets = new ArrayList<>();
		for(Path path : nodes)
		{
			if(path.isTarget())
				targets.add(path);
		}
		//calculate shortest path from all nodes to all other nodes through floyd warshall
		floydWarshall(mylager);
		
		//saves the starting position of the route
		start = null;
		//route through all targets starting an ending at start
		route = new ArrayList<>();
		//all nodes in the between targets in correct order
		completeroute = new ArrayList<>();
		//finds starting position
		for(Path node : nodes)
		{
			// If several nodes have this cell value, the last one in nodes becomes start.
			if(mylager.getLager()[node.getColumn()][node.getRow()] == 13)
			{
				start = node;
			}
		}
		//wont calculate tsp without a start or other nodes
		if(start == null || start.getEdges().isEmpty())
			return;
		//nearest neighbor to approximate through tsp
		completeroute.add(start);
		Path current = start;
		Path nextpath = null;
		double edgeweight = Double.MAX_VALUE;
		while(true)
		{
			edgeweight = Double.MAX_VALUE;
			route.add(current);
			
			for(Edge edge : current.getEdges())
			{
				// Nearest-neighbour step: the cheapest target not yet in route.
				if(edge.getWeight() < edgeweight && !route.contains(edge.getOtherNode(current)) && targets.contains(edge.getOtherNode(current)))
				{
					nextpath = edge.getOtherNode(current);
					edgeweight = edge.getWeight();			
				}
			}
			// Also stops when the nearest remaining target is unreachable. Any targets still left
			// are skipped and the route returns to start.
			if(route.containsAll(targets) || edgeweight > 99999)
				break;
			current = nextpath;
		}
		route.add(start);
		
		//Console Output
		double totalcost = 0.0;
		System.out.println("Route: ");
		for(int i = 0; i < route.size()-1; i++)
		{
			System.out.println("Node: " + route.get(i).getColumn() + " " + route.get(i).getRow() + " -> " + route.get(i+1).getColumn() + " " + route.get(i+1).getRow());
			int m = nodes.indexOf(route.get(i));
			int j = nodes.indexOf(route.get(i+1));
			// -1 means no recorded hop, as for start to start when there are no targets.
			// completeroute only adds hops after m, because m was the previous segment's last
			// node.
			if(next[m][j] != -1)
			{
				System.out.print("  Through: " + nodes.get(m).getColumn() + " " + nodes.get(m).getRow());
				while(m != j)
				{
					m = next[m][j];
					System.out.print(" -> " + nodes.get(m).getColumn() + " " + nodes.get(m).getRow());
					completeroute.add(nodes.get(m));
				}
				System.out.println("");
			}
			totalcost += weights[nodes.indexOf(route.get(i))][nodes.indexOf(route.get(i+1))];
			System.out.println("    Cost: " + weights[nodes.indexOf(route.get(i))][nodes.indexOf(route.get(i+1))] + " Totalcost: " + totalcost);
		}
	}
	//getter and setter methods
	public ArrayList<Path> getNodes() 
	{
		return nodes;
	}
	public void setNodes(ArrayList<Path> nodes) 
	{
		this.nodes = nodes;
	}
	public ArrayList<Path> getRoute() {
		return route;
	}
	public void setRoute(ArrayList<Path> route) {
		this.route = route;
	}
	public ArrayList<Path> getCompleteroute() {
		return completeroute;
	}
	public void setCompleteroute(ArrayList<Path> completeroute) {
		this.completeroute = completeroute;
	}
	public ArrayList<Path> getTargets() {
		return targets;
	}
	public void setTargets(ArrayList<Path> targets) {
		this.targets = targets;
	}
	

}
