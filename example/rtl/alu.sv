`include "defines.svh"

module alu #(parameter WIDTH = `DATA_WIDTH) (
	input  logic             clk,
	input  logic [WIDTH-1:0] op_a,
	input  logic [WIDTH-1:0] op_b,
	output logic [WIDTH:0]   result
);
	logic [WIDTH:0] sum;

	adder #(.WIDTH(WIDTH)) u_adder (
		.a(op_a),
		.b(op_b),
		.sum(sum)
	);

	always_ff @(posedge clk)
		result <= sum;
endmodule
